/*
 * Checks edge cases of the equalizer, the bar touches, the two pickers, refresh and the error
 * dialog. The range and level rules are tested on EQ objects directly. The other tests drive views
 * through StartedApp's touch helpers, make a Robolectric audio effect fail by setting its error
 * code, and watch ShadowDialog for the dialog the app opens.
 */
package com.app.bass.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;

/** The rules and error paths of the equalizer, the bars, the pickers, refresh and the dialog. */
public class ControlsTest extends StartedApp {

    @Test
    public void rangeIsTheSmallerBoundOfAnUnevenBandLevelRange() throws Exception {
        start("{}");
        for (short[] bounds : new short[][]{{-1500, 1200}, {-1200, 1500}}) {
            // An anonymous Equalizer overrides only the range. Both {-1500, 1200} and {-1200,
            // 1500} must give 1200, the smaller magnitude of the two bounds.
            EQ eq = new EQ(activity, new Equalizer(0, 0) {
                @Override
                public short[] getBandLevelRange() {
                    return bounds;
                }
            });
            assertEquals(1200, eq.getRange());
        }
    }

    @Test
    public void levelBeyondTheRangeIsIgnored() throws Exception {
        start("{}");
        EQ eq = field("equalizer");
        // -1501 is one past the lower bound, so band 1 keeps its flat level 0, while -1500 itself
        // is applied.
        eq.setLevel((short) 1, (short) -1501);
        assertEquals(0, equalizer().getBandLevel((short) 1));
        eq.setLevel((short) 1, (short) -1500);
        assertEquals(-1500, equalizer().getBandLevel((short) 1));
    }

    @Test
    public void knobsStayInTheirTracksAndMapToLevelAndVolume() throws Exception {
        start("{}");
        touch(R.id.include, 1000);
        assertEquals(end(R.id.include), knob(R.id.include).getY(), 0);
        assertEquals(-1500, equalizer().getBandLevel((short) 4));
        // A touch half a knob's height below the track's middle leaves the knob at end/2, so the
        // knob is centered on the touch, and the middle of the track means level 0.
        touch(R.id.include, end(R.id.include) / 2 + knob(R.id.include).getHeight() / 2);
        assertEquals(end(R.id.include) / 2, knob(R.id.include).getY(), 0);
        assertEquals(0, equalizer().getBandLevel((short) 4));

        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        touch(R.id.include2, 1000);
        assertEquals(end(R.id.include2), knob(R.id.include2).getY(), 0);
        // A volume of 10 drops to 0 when the knob is pinned at the bottom, so the lowest point of
        // the volume bar is silence.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void dialogOpensOnceWhileOpenAndAgainAfterCancel() throws Exception {
        start("{}");
        Shadow.<ShadowAudioEffect>extract(equalizer()).setErrorCode(AudioEffect.ERROR);
        // The first touch opens the dialog on the failing effect. The second comes while the
        // dialog shows and must not open another, so only one dialog is ever shown.
        touch(R.id.include6, -50);
        touch(R.id.include6, 1000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.cancel();
        // The cancel is waited out on the main looper before the next touch, which must open a new
        // dialog instance.
        await(() -> !dialog.isShowing());
        touch(R.id.include6, -50);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickerErrorOpensTheDialog() throws Exception {
        start("{}");
        BassBoost bassBoost = field("bassBoost");
        Shadow.<ShadowAudioEffect>extract(bassBoost).setErrorCode(AudioEffect.ERROR);
        ((Spinner) activity.findViewById(R.id.bassSpinner)).setSelection(3);
        // The Spinner delivers its selection through a posted callback, so the dialog appears only
        // after await idles the main looper.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshErrorOpensTheDialogAndStillResetsTheBars() throws Exception {
        start("{}");
        // The include5 bar is moved to the top first, so the check after refresh proves its knob
        // went back to the middle even though the effect call failed.
        touch(R.id.include5, -50);
        Shadow.<ShadowAudioEffect>extract(equalizer()).setErrorCode(AudioEffect.ERROR);
        activity.findViewById(R.id.refresh).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(end(R.id.include5) / 2, knob(R.id.include5).getY(), 0);
    }
}
