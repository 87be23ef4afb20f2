/*
 * Covers each visible job of the app once, each test starting from a fresh MainActivity through
 * StartedApp.start. The jobs are: the first screen, the notification and the status request; the
 * band and volume bars; the bass boost and virtualizer pickers; refresh and the effect-error
 * dialog; exit, the notification tap and the back key; the ad networks a status reply picks;
 * MainActivity.show gating an action on the interstitial; and the tracker hits. The assertions
 * read private MainActivity fields by reflection and read requests from the shared MockWebServer.
 */
package com.app.bass.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Spinner;
import android.widget.TextView;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;

/** One test for each job the app does, from its start. */
public class JobsTest extends StartedApp {

    /**
     * A reply naming AdMob for both the interstitial, with i set to 0, and the banner, with ids
     * the assertions look for.
     */
    static final String ADMOB = "{intersitial:{type:'admob',id:'in-admob',i:0},ba:{type:'admob',id:'ba-admob'}}";

    @Test
    public void startShowsTheScreenPostsTheNotificationAndAsksTheStatusServer() throws Exception {
        start("{}");
        // Every bar starts with its knob at the middle of its track: the five band bars and
        // include2, the volume bar.
        for (int bar : new int[]{R.id.include, R.id.include4, R.id.include5, R.id.include6, R.id.include7, R.id.include2})
            assertEquals(end(bar) / 2, knob(bar).getY(), 0);
        // The picker has eleven entries. The picker tests show entry 5 gives strength 500 and
        // entry 10 gives 1000, so entry n means n × 100, and entry 0 turns the effect off.
        assertEquals(11, ((Spinner) activity.findViewById(R.id.bassSpinner)).getCount());
        assertEquals("Default", ((Spinner) activity.findViewById(R.id.virtualizerSpinner)).getSelectedItem());
        // The notification is posted under id 0, which notificationTapOpensTheEqualizer also
        // reads.
        android.app.Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Bass Equalizer", notification.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Open the Equalizer", notification.extras.getString(android.app.Notification.EXTRA_TEXT));
        RecordedRequest status = request("/status.php");
        assertEquals("POST", status.getMethod());
        // The form body names the package and its version code, which is 1 in these tests.
        assertEquals("p=com.app.bass.equalizer&v=1", status.getBody().readUtf8());
    }

    @Test
    public void equalizerBarDragSetsTheBandLevelAndEnablesTheEqualizer() throws Exception {
        start("{}");
        touch(R.id.include7, -50);
        // A touch above the track pins the knob at y 0 and band 0, which include7 drives, at its
        // maximum 1500. Setting a level also turns the equalizer on.
        assertEquals(0, knob(R.id.include7).getY(), 0);
        assertEquals(1500, equalizer().getBandLevel((short) 0));
        assertTrue(equalizer().getEnabled());
    }

    @Test
    public void volumeBarDragSetsTheMusicVolume() throws Exception {
        start("{}");
        touch(R.id.include2, -50);
        // At the top of the bar the volume becomes 15, the most the music stream takes here.
        assertEquals(15, activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, knob(R.id.include2).getY(), 0);
    }

    @Test
    public void volumeBarFollowsTheVolumeOnFocusAndKeys() throws Exception {
        start("{}");
        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        // The volume was changed without the app's knowledge, so only the focus event can move the
        // knob, here to the top for full volume.
        activity.onWindowFocusChanged(true);
        assertEquals(0, knob(R.id.include2).getY(), 0);
        int end = (int) end(R.id.include2);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The knob's y is end less volume times the whole-pixel step end/15. With an end of 300
        // the step is 20, so volume 7 gives 160, and volume 3 below gives 240.
        assertEquals(end - 7 * (end / 15), knob(R.id.include2).getY(), 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // A key up reads the volume again too, so both edges of a key press move the knob.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(end - 3 * (end / 15), knob(R.id.include2).getY(), 0);
    }

    @Test
    public void bassBoostPickerSetsTheStrengthOrTurnsItOff() throws Exception {
        start("{}");
        Spinner picker = activity.findViewById(R.id.bassSpinner);
        BassBoost bassBoost = field("bassBoost");
        picker.setSelection(5);
        // Spinner selections arrive through a posted callback, so each check waits for the effect
        // to change state.
        await(() -> bassBoost.getEnabled());
        assertEquals(500, bassBoost.getRoundedStrength());
        picker.setSelection(0);
        await(() -> !bassBoost.getEnabled());
    }

    @Test
    public void virtualizerPickerSetsTheStrengthOrTurnsItOff() throws Exception {
        start("{}");
        Spinner picker = activity.findViewById(R.id.virtualizerSpinner);
        Virtualizer virtualizer = field("virtualizer");
        // The highest entry, 10, gives the virtualizer's full strength of 1000.
        picker.setSelection(10);
        await(() -> virtualizer.getEnabled());
        assertEquals(1000, virtualizer.getRoundedStrength());
        picker.setSelection(0);
        await(() -> !virtualizer.getEnabled());
    }

    @Test
    public void refreshResetsBandsBarsAndEffects() throws Exception {
        start("{}");
        touch(R.id.include4, -50);
        touch(R.id.include5, 1000);
        BassBoost bassBoost = field("bassBoost");
        Virtualizer virtualizer = field("virtualizer");
        bassBoost.setEnabled(true);
        virtualizer.setEnabled(true);
        // The knob's Y is within its track, wherever the track sits in the bar.
        line(R.id.include6).setY(40);
        activity.findViewById(R.id.refresh).performClick();
        // The refresh button starts a rotation animation as it resets.
        assertTrue(activity.findViewById(R.id.refresh).getAnimation() instanceof RotateAnimation);
        // The reset finishes on the main looper. Once bass boost is off, the bands, the bars and
        // the virtualizer are checked as well.
        await(() -> !bassBoost.getEnabled());
        for (short band = 0; band < 5; band++)
            assertEquals(0, equalizer().getBandLevel(band));
        for (int bar : new int[]{R.id.include, R.id.include4, R.id.include5, R.id.include6, R.id.include7})
            assertEquals(end(bar) / 2, knob(bar).getY(), 0);
        assertFalse(virtualizer.getEnabled());
    }

    @Test
    public void effectErrorOpensTheDialogUntilRetry() throws Exception {
        start("{}");
        Shadow.<ShadowAudioEffect>extract(equalizer()).setErrorCode(AudioEffect.ERROR);
        touch(R.id.include6, -50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View base = activity.findViewById(R.id.base);
        // The dialog is sized from the base view: 80% of its width and 45% of its height, cut down
        // to whole pixels.
        assertEquals((int) (base.getWidth() * 0.8), dialog.getWindow().getAttributes().width);
        assertEquals((int) (base.getHeight() * 0.45), dialog.getWindow().getAttributes().height);
        dialog.findViewById(R.id.retry).performClick();
        assertFalse(dialog.isShowing());
        // After retry closes the dialog, the same failing touch opens a new dialog instead of
        // showing the old one again.
        touch(R.id.include6, -50);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitCancelsTheNotificationThenEndsTheProcess() throws Exception {
        start("{}");
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
        // This SecurityManager turns System.exit into an exception that carries the exit status.
        // Its empty checkPermission allows everything else, so the manager can also be removed
        // again in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.exit).performClick();
            fail("the process did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The notification was cancelled before the exit call was reached.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void notificationTapOpensTheEqualizer() throws Exception {
        start("{}");
        PendingIntent tap = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0).contentIntent;
        assertTrue(shadowOf(tap).isActivityIntent());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backKeyClosesTheScreen() throws Exception {
        start("{}");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A back key down alone is enough to finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusReplyChoosesTheAdNetworks() throws Exception {
        start(ADMOB);
        // With the ADMOB reply, the AdMob interstitial ends up loaded, and the slot holds exactly
        // one AdMob banner whose text is its id.
        assertTrue(this.<com.google.android.gms.ads.InterstitialAd>field("intersitialAdmob").isLoaded());
        ViewGroup slot = activity.findViewById(R.id.adlayout);
        assertEquals(1, slot.getChildCount());
        assertEquals(com.google.android.gms.ads.AdView.class, slot.getChildAt(0).getClass());
        assertEquals("ba-admob", ((TextView) slot.getChildAt(0)).getText().toString());
    }

    @Test
    public void actionWaitsForTheInterstitialThenTheNextRunsAtOnce() throws Exception {
        start(ADMOB);
        com.google.android.gms.ads.InterstitialAd ad = field("intersitialAdmob");
        boolean[] loadedWhenRun = new boolean[2];
        int[] runs = {0};
        MainActivity.show(() -> {
            loadedWhenRun[0] = ad.isLoaded();
            runs[0]++;
        });
        // It ran once, from the closed ad, before the next ad was loaded.
        assertEquals(1, runs[0]);
        assertFalse(loadedWhenRun[0]);
        assertTrue(ad.isLoaded());
        // This second call runs its action straight away, while the ad loaded after the first show
        // is still loaded.
        MainActivity.show(() -> loadedWhenRun[1] = ad.isLoaded());
        assertTrue(loadedWhenRun[1]);
    }

    @Test
    public void trackerCountsTheDownloadAndTheScreenView() throws Exception {
        start("{}");
        Map<String, HttpUrl> hits = new HashMap<>();
        // The two hits can arrive in either order, so they are keyed by action_name: the screen
        // view named MainActivity and the download event.
        for (int i = 0; i < 2; i++) {
            HttpUrl hit = request("/w/piwik.php").getRequestUrl();
            assertEquals("19", hit.queryParameter("idsite"));
            assertEquals("1", hit.queryParameter("rec"));
            hits.put(hit.queryParameter("action_name"), hit);
        }
        assertEquals("http://com.app.bass.equalizer/", hits.get("MainActivity").queryParameter("url"));
        // The download url carries the version code as its port and 32 lowercase hex digits as its
        // path.
        assertTrue(hits.get("application/downloaded").queryParameter("url").matches("http://com\\.app\\.bass\\.equalizer:1/[0-9a-f]{32}"));
    }
}
