/*
 * Runs the equalizer screen. It links two percentage spinners to a global BassBoost and
 * Virtualizer, builds five band bars and a volume bar from included layouts, and posts an ongoing
 * notification. At startup it asks a configurable server which interstitial and banner ad networks
 * to use, then keeps the chosen interstitial loaded. Spinner changes go through the static show(),
 * which may display a loaded interstitial first and apply the effect only when that ad closes. The
 * showad flag is cleared whenever an interstitial is shown and set again by a ten-minute timer,
 * which limits how often show() puts an ad before an action.
 */
package com.app.bass.equalizer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity  {

    /**
     * Created in start() around a session-0 Equalizer and passed to each band Bar and to Refresh.
     */
    private EQ equalizer;
    /**
     * Band bars in the order start() adds them, with band indices 4 down to 0; Refresh holds this
     * same list instance.
     */
    private ArrayList<Bar> eqBars;
    /**
     * Built from include2 with the AudioManager; refreshed on focus changes and on every key down
     * and up.
     */
    private Bar volumeBar;
    private Notification notification;
    private ImageView exit;
    private Spinner bassSpinner,virtualizerSpinner;
    private BassBoost bassBoost;
    /**
     * Static so that constructors such as Refresh's can reach it through getMainLayout(); it is
     * null until start() has run.
     */
    private static RelativeLayout mainLayout;
    private Virtualizer virtualizer;
    private AudioManager audioManager;
    /**
     * Set first thing in onCreate(); the static show() reads the ad fields and showad through it,
     * so show() needs onCreate() to have run.
     */
    private static MainActivity activity;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Interstitial holders filled from the server response; all stay null if the request fails,
     * and show() checks them in the order appnext, facebook, then admob.
     */
    private Interstitial intersitial;
    private com.google.android.gms.ads.InterstitialAd intersitialAdmob;
    private com.facebook.ads.InterstitialAd facebookad;
    private AdView fbAdview;
    /**
     * Cancelled and cleared in onDestroy().
     */
    private Timer timer;
    /**
     * True when show() may put an interstitial before the next action; starts true, is cleared
     * whenever an ad is shown, and is set again by the timer.
     */
    private boolean showad = true;

    /**
     * Creates the Virtualizer and BassBoost at priority 0 on audio session 0, the global output
     * mix, before any view exists; the spinners and Refresh all work on these same two objects.
     */
    public MainActivity(){
        super();
        virtualizer = new Virtualizer(0,0);
        bassBoost = new BassBoost(0,0);
        eqBars = new ArrayList<Bar>();
    }

    /**
     * Returns the instance stored by onCreate(), or null if no onCreate() has run yet.
     */
    public static MainActivity getActivity(){
        return activity;
    }

    public static RelativeLayout getMainLayout(){
        return mainLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before setContentView() and start(), so code that calls getActivity() during
        // startup, such as the facebook interstitial setup, gets this instance.
        activity = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        start();

    }

    /**
     * Must run after setContentView(), because every view it looks up comes from activity_main.
     */
    public void start()
    {
        mainLayout = (RelativeLayout) findViewById(R.id.base);

        notification = new Notification(this);
        Application.get().trackScreenView("/", "MainActivity");

        exit = (ImageView) findViewById(R.id.exit);
        // Cancels the ongoing notification first, then ends the whole process with System.exit(0)
        // instead of finishing the activity.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.closeNotification();
                System.exit(0);
            }
        });


        bassSpinner = (Spinner) findViewById(R.id.bassSpinner);

        // One adapter built from percent_array backs both spinners, so they offer the same
        // choices.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.percent_array, R.layout.my_spinner_textview);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bassSpinner.setAdapter(adapter);

        bassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {

                // The effect change is handed to show(), which runs it at once or only after an
                // interstitial closes.
                show(new Runnable() {
                    @Override
                    public void run() {
                        String percent = adapterView.getItemAtPosition(i).toString();

                        // Any label other than "Default" is read as a number followed by one
                        // trailing character. For example, "50%" gives the substring "50", which
                        // becomes 50, and setBassBoost turns that into strength 500. A label
                        // without a leading integer makes parseInt throw NumberFormatException.
                        if(!percent.equals("Default")) {
                            setBassBoost(bassBoost, Integer.parseInt(percent.substring(0, percent.length() - 1)));
                        }
                        else
                            setBassBoostOff(bassBoost);

                    }
                });

            }

            // Nothing changes when the selection is cleared.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        virtualizerSpinner = (Spinner) findViewById(R.id.virtualizerSpinner);

        // Reuses the bass spinner's adapter, so both spinners list the same percentages.
        virtualizerSpinner.setAdapter(adapter);

        virtualizerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                show(new Runnable() {
                    @Override
                    public void run() {
                        String percent = adapterView.getItemAtPosition(i).toString();

                        // Same parsing as the bass spinner: "30%" becomes 30, and setVirtualizer
                        // turns that into strength 300.
                        if(!percent.equals("Default")) {
                            setVirtualizer(virtualizer, Integer.parseInt(percent.substring(0, percent.length() - 1)));
                        }
                        else
                            setVirtualizerOff(virtualizer);

                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Equalizer at priority 0 on session 0, the global output mix, like the virtualizer and
        // bass boost.
        equalizer = new EQ(this,new Equalizer(0,0));

        // Posted on every start(); it uses a fixed id, so a repeat post replaces the earlier one.
        notification.showNotification();

        // Refresh receives eqBars while it is still empty; the bars added below reach it because
        // the list object is shared.
        Refresh refresh = new Refresh(this,equalizer.getEqualizer(),(ImageView) findViewById(R.id.refresh),eqBars,virtualizer,bassBoost);

        refresh.setClickable();

        // Each include supplies a "line" and a "button" LinearLayout; the includes include and
        // include4 to include7 get band indices 4 down to 0.
        eqBars.add(new Bar((LinearLayout)findViewById(R.id.include).findViewById(R.id.line),(LinearLayout)findViewById(R.id.include).findViewById(R.id.button),equalizer,4));
        eqBars.add(new Bar((LinearLayout)findViewById(R.id.include4).findViewById(R.id.line),(LinearLayout)findViewById(R.id.include4).findViewById(R.id.button),equalizer,3));
        eqBars.add(new Bar((LinearLayout)findViewById(R.id.include5).findViewById(R.id.line),(LinearLayout)findViewById(R.id.include5).findViewById(R.id.button),equalizer,2));
        eqBars.add(new Bar((LinearLayout)findViewById(R.id.include6).findViewById(R.id.line),(LinearLayout)findViewById(R.id.include6).findViewById(R.id.button),equalizer,1));
        eqBars.add(new Bar((LinearLayout)findViewById(R.id.include7).findViewById(R.id.line),(LinearLayout)findViewById(R.id.include7).findViewById(R.id.button),equalizer,0));

        // Activated only after all five bars are in the list.
        for(Bar bar : eqBars)
            bar.setActiveEQ();

        // The volume bar uses the constructor that takes the AudioManager instead of the
        // equalizer.
        volumeBar = new Bar((LinearLayout)findViewById(R.id.include2).findViewById(R.id.line),(LinearLayout)findViewById(R.id.include2).findViewById(R.id.button),audioManager);
        volumeBar.setActiveVol();


        // Ask the server which ad networks to use for interstitials and banners
        client.newCall(new Request.Builder().url("http://" + System.getProperty("server", "203.0.113.10") + "/status.php").post(new FormBody.Builder().add("p",getPackageName()).add("v",String.valueOf(1)).build()).build()).enqueue(new Callback() {
            // Posts the form fields p = package name and v = 1 to /status.php on the host named by
            // the "server" system property. If the request fails, no ad field is set, and show()
            // then runs every action straight away.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as one string; this callback runs off the main thread, so
                // view and most ad creation is posted with runOnUiThread.
                String res = response.body().string();
                try {
                    JSONObject obj = new JSONObject(res);

                    JSONObject in = obj.getJSONObject("intersitial");

                    String type = in.getString("type");
                    // For "admob", an "i" value of 1 shows the first loaded ad right away; any
                    // other value only preloads it for show().
                    if("admob".equals(type)){
                        final String inId = in.getString("id");
                        final int showOnLoad = in.getInt("i");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                intersitialAdmob = new com.google.android.gms.ads.InterstitialAd(MainActivity.this);
                                intersitialAdmob.setAdUnitId(inId);
                                if(showOnLoad==1)
                                    intersitialAdmob.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            intersitialAdmob.show();
                                            showad = false;
                                            intersitialAdmob.setAdListener(null);
                                            intersitialAdmob.loadAd(new AdRequest.Builder().build());
                                        }
                                    });
                                intersitialAdmob.loadAd(new AdRequest.Builder().build());
                            }
                        });
                    }else if("facebook".equals(type)){
                        // For "facebook", the ad is shown as soon as it loads; after it is
                        // dismissed or fails, the listener is dropped and a fresh ad is loaded
                        // quietly for show().
                        final String isId = in.getString("id");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                facebookad = new com.facebook.ads.InterstitialAd(MainActivity.getActivity(), isId);
                                facebookad.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {

                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        facebookad.setAdListener(null);
                                        facebookad.loadAd();
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        facebookad.setAdListener(null);
                                        facebookad.loadAd();
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        facebookad.show();
                                        showad = false;
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {

                                    }
                                });

                                facebookad.loadAd();
                            }
                        });
                        // The facebook type also needs an "alternative" object. When its type is
                        // "admob", a preload-only admob interstitial is built as well, and show()
                        // uses it while the facebook ad is not loaded.
                        String type2 = in.getJSONObject("alternative").getString("type");
                        if("admob".equals(type2)){
                            final String inId = in.getJSONObject("alternative").getString("id");


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    intersitialAdmob = new com.google.android.gms.ads.InterstitialAd(MainActivity.this);
                                    intersitialAdmob.setAdUnitId(inId);

                                    intersitialAdmob.loadAd(new AdRequest.Builder().build());
                                }
                            });

                        }
                    }else if("appnext".equals(type)) {
                        // For "appnext", a static creative is shown on first load; after close or
                        // error, the loaded callback is cleared and another ad is loaded so later
                        // show() calls find one ready.
                        intersitial = new Interstitial(MainActivity.this, in.getString("id"));
                        intersitial.setCreativeType("static");
                        intersitial.setOnAdLoadedCallback(new com.appnext.core.callbacks.OnAdLoaded() {
                            @Override
                            public void adLoaded() {
                                intersitial.showAd();
                                showad = false;
                            }
                        });
                        intersitial.setOnAdClosedCallback(new com.appnext.core.callbacks.OnAdClosed() {
                            @Override
                            public void onAdClosed() {
                                intersitial.setOnAdLoadedCallback(null);
                                intersitial.loadAd();
                            }
                        });
                        intersitial.setOnAdErrorCallback(new OnAdError() {
                            @Override
                            public void adError(String s) {
                                intersitial.setOnAdLoadedCallback(null);
                                intersitial.loadAd();
                            }
                        });
                        intersitial.loadAd();
                    }

                    // The banner network is chosen by the "ba" object's type, separately from the
                    // interstitial type.
                    JSONObject banner = obj.getJSONObject("ba");
                    type = banner.getString("type");
                    if("facebook".equals(type)){

                        JSONObject inA = in.getJSONObject("alternative");
                        String admobid = null;
                        if("admob".equals(inA.getString("type"))){
                            admobid = inA.getString("id");
                        }
                        final String alternativeAdmobId = admobid;
                        final String isId = in.getString("id");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // adlayout is the container that receives whichever banner view is
                                // created.
                                final LinearLayout l = (LinearLayout) findViewById(R.id.adlayout);

                                fbAdview = new AdView(MainActivity.this, isId, AdSize.BANNER_HEIGHT_50);

                                fbAdview.setAdListener(new com.facebook.ads.AdListener() {
                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        // When the facebook banner fails and an admob id was
                                        // found, the container is emptied and an admob smart
                                        // banner takes its place; with no such id the error leaves
                                        // the container as it is.
                                        if (alternativeAdmobId != null) {
                                            l.removeAllViews();
                                            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(MainActivity.this);
                                            adView.setAdUnitId(alternativeAdmobId);
                                            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                                            l.addView(adView);
                                            adView.loadAd(new AdRequest.Builder().build());
                                        }
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {

                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {

                                    }
                                });

                                l.addView(fbAdview);
                                fbAdview.loadAd();

                            }
                        });
                    }else if("admob".equals(type)){
                        // For an "admob" banner, a smart banner with the given unit id is added to
                        // adlayout and loaded.
                        final String bannerid = banner.getString("id");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(MainActivity.this);
                                adView.setAdUnitId(bannerid);
                                adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);

                                LinearLayout l = (LinearLayout) findViewById(R.id.adlayout);
                                l.addView(adView);

                                adView.loadAd(new AdRequest.Builder().build());
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON is only logged; ads set up before the failing
                    // key stay in place.
                    e.printStackTrace();
                }
            }
        });

        // Runs first after 10 ms and then every 600000 ms (ten minutes) on the Timer's own thread,
        // each time allowing show() to put one more interstitial before an action.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showad = true;
            }
        },10,600000);

    }

    @Override
    public void onDestroy(){
        // Stops the periodic reset when the activity is destroyed; the null check makes a repeated
        // call do nothing.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }

    /**
     * Runs run either now or after an interstitial closes. When showad is false it runs at once.
     * Otherwise the first non-null ad holder, in the order appnext, facebook, admob, decides. If
     * its ad is loaded, showad is cleared, a one-off close listener that calls run is installed,
     * and the ad is shown. If not, run executes now and a new load starts. getActivity() must
     * already be non-null.
     */
    public static void show(final Runnable run){
        final MainActivity instance = getActivity();
        if(instance.showad){
            if(instance.intersitial!=null){
                if(instance.intersitial.isAdLoaded()){
                    instance.showad = false;
                    // Replaces the close callback set in onResponse, so this closing runs the
                    // pending action before the next load.
                    instance.intersitial.setOnAdClosedCallback(new com.appnext.core.callbacks.OnAdClosed() {
                        @Override
                        public void onAdClosed() {
                            run.run();
                            instance.intersitial.loadAd();
                        }
                    });
                    instance.intersitial.showAd();
                }else{
                    run.run();
                    instance.intersitial.loadAd();
                }
            }else if(instance.facebookad!=null){
                if(instance.facebookad.isAdLoaded()){
                    instance.showad = false;
                    // Replaces the show-on-load listener from onResponse, so later loads no longer
                    // display by themselves; the action runs when the ad is dismissed or fails.
                    instance.facebookad.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            run.run();
                            instance.facebookad.setAdListener(null);
                            instance.facebookad.loadAd();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            run.run();
                            instance.facebookad.setAdListener(null);
                            instance.facebookad.loadAd();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }
                    });
                    instance.facebookad.show();
                }else if(instance.intersitialAdmob!=null){
                    if(instance.intersitialAdmob.isLoaded()){
                        instance.showad = false;
                        // The action runs when the ad closes or fails to load; the listener is
                        // then removed and a new ad is requested.
                        instance.intersitialAdmob.setAdListener(new com.google.android.gms.ads.AdListener(){
                            @Override
                            public void onAdClosed(){
                                super.onAdClosed();
                                run.run();
                                instance.intersitialAdmob.setAdListener(null);
                                instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                            }
                            @Override
                            public void onAdFailedToLoad(int error){
                                super.onAdFailedToLoad(error);
                                instance.intersitialAdmob.setAdListener(null);
                                run.run();
                                instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                            }
                        });

                        instance.intersitialAdmob.show();

                    }else{
                        // Neither ad is ready, so the action runs now and both networks start
                        // loading again.
                        run.run();
                        instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                        instance.facebookad.loadAd();
                    }
                }else{
                    // With no admob alternative, the action runs now and the facebook ad is loaded
                    // again.
                    run.run();
                    instance.facebookad.loadAd();
                }
            }else if(instance.intersitialAdmob!=null){

                // This branch is admob only: a loaded ad is shown with the action deferred to
                // close or load failure; otherwise the action runs now and a load starts.
                if(instance.intersitialAdmob.isLoaded()){
                    instance.showad = false;
                    instance.intersitialAdmob.setAdListener(new com.google.android.gms.ads.AdListener(){
                        @Override
                        public void onAdClosed(){
                            super.onAdClosed();
                            run.run();
                            instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                        }
                        @Override
                        public void onAdFailedToLoad(int error){
                            super.onAdFailedToLoad(error);
                            run.run();
                            instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                        }
                    });

                    instance.intersitialAdmob.show();

                }else{
                    run.run();
                    instance.intersitialAdmob.loadAd(new AdRequest.Builder().build());
                }
            }else{
                // No ad is configured, for example after a failed request, so the action runs
                // immediately.
                run.run();
            }
        }else{
            // An ad was shown within the current timer period, so the action runs without one.
            run.run();
        }
    }


    /**
     * Calls refreshVolumeBarPosition on every focus change, both gained and lost.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {

        super.onWindowFocusChanged(hasFocus);
        volumeBar.refreshVolumeBarPosition();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {

        // Refreshes on every key release, then passes the event on unchanged.
        volumeBar.refreshVolumeBarPosition();

        return super.onKeyUp(keyCode,event);
    }


    /**
     * The volume bar is refreshed before any handling. Back calls onBackPressed() and is reported
     * as consumed; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumed = false;

        volumeBar.refreshVolumeBarPosition();

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                super.onBackPressed();
                consumed = true;
                break;
        }

        if(!consumed)
            consumed = super.onKeyDown(keyCode,event);

        return consumed;
    }

    /**
     * Maps a percentage to a BassBoost strength by multiplying by 10, so 0 to 100 becomes 0 to
     * 1000, the API's strength range; for example, 75 gives 750. Any exception from setStrength or
     * setEnabled shows the Dialog on mainLayout.
     */
    private void setBassBoost(BassBoost bassBoost,int i)
    {
        // 100 × 10 = 1000 fits in a short, so the cast cannot wrap for percentages up to 100.
        short boost = (short) (i*10);
        try
        {
            bassBoost.setStrength(boost);
            bassBoost.setEnabled(true);
        }catch(Exception e)
        {
            new Dialog(this,mainLayout).showDialog();
        }
    }

    private void setBassBoostOff(BassBoost bassBoost)
    {

        bassBoost.setEnabled(false);

    }

    /**
     * Uses the same scaling as setBassBoost, the percentage × 10, so 30 gives 300 within the
     * Virtualizer's 0 to 1000 strength range; failures show the Dialog.
     */
    private void setVirtualizer(Virtualizer virtualizer,int i)
    {
        short boost = (short) (i*10);
        try
        {
            virtualizer.setStrength(boost);
            virtualizer.setEnabled(true);
        }catch(Exception e)
        {
            new Dialog(this,mainLayout).showDialog();
        }
    }

    private void setVirtualizerOff(Virtualizer virtualizer)
    {

        virtualizer.setEnabled(false);

    }




}
