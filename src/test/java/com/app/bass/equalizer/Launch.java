/*
 * Builds MainActivity as a launcher would and waits for the status reply from a separately run
 * server. It then prints the state of the bars, the volume, the pickers, the ad slot and the
 * notifications, and draws the window to target/screen.png. It shares nothing with StartedApp. It
 * waits by sleeping and idling the main looper instead of watching the HTTP client, so the reply
 * must arrive within about three seconds.
 */
package com.app.bass.equalizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: builds MainActivity as the launcher would, lets the status reply come in, prints
 * what the screen holds and draws it to target/screen.png. Run with `mvn -q test -Dtest=Launch`
 * while the stub server (stubs/Server.java) listens on the `server` address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // setup takes the activity through create, start and resume and makes it visible, as a
        // launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A focus change makes the volume bar read the current volume, as JobsTest shows.
        activity.onWindowFocusChanged(true);
        // Thirty rounds of a 100 ms sleep and a main-looper idle let the status call finish off
        // the main thread and let the callbacks it posts run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Equalizer equalizer = ((EQ) ReflectionHelpers.getField(activity, "equalizer")).getEqualizer();
        int[] bars = {R.id.include, R.id.include4, R.id.include5, R.id.include6, R.id.include7};
        for (int i = 0; i < bars.length; i++) {
            // The bars are listed top band first: include shows band 4 and include7 shows band 0.
            short band = (short) (4 - i);
            System.out.println("band " + band + ": knob y=" + activity.findViewById(bars[i]).findViewById(R.id.button).getY()
                    + " level=" + equalizer.getBandLevel(band) + " of ±" + equalizer.getBandLevelRange()[1]);
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        System.out.println("volume: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " of "
                + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + ", knob y="
                + activity.findViewById(R.id.include2).findViewById(R.id.button).getY());
        System.out.println("bass boost: " + ((Spinner) activity.findViewById(R.id.bassSpinner)).getSelectedItem()
                + ", virtualizer: " + ((Spinner) activity.findViewById(R.id.virtualizerSpinner)).getSelectedItem());
        ViewGroup ads = activity.findViewById(R.id.adlayout);
        for (int i = 0; i < ads.getChildCount(); i++)
            System.out.println("ad slot: " + ads.getChildAt(i).getClass().getName() + " \"" + ((TextView) ads.getChildAt(i)).getText() + "\"");
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications())
            System.out.println("notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets the decor view draw into this ARGB bitmap. PNG is lossless and
        // ignores the quality value of 100.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }
}
