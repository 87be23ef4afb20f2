/*
 * Wraps an Android Equalizer with a symmetric level range used by the drag bars. Levels beyond
 * that range are silently skipped, and any exception from setting a band opens the error dialog.
 * The constructor needs MainActivity's main layout to exist already for the dialog.
 */
package com.app.bass.equalizer;

import android.content.Context;
import android.media.audiofx.Equalizer;

public class EQ {

    private Equalizer equalizer;
    private short range;
    private Dialog dialog;

    public EQ(Context context, Equalizer equalizer) {
        this.equalizer = equalizer;
        prepare();
        dialog = new Dialog(context, MainActivity.getMainLayout());
    }

    // Use the smaller absolute bound of the band level range as a symmetric range
    public void prepare(){
        // Example: a band level range of [-1500, 1200] gives range 1200, so both directions can
        // reach the same level.
        if (Math.abs(equalizer.getBandLevelRange()[0]) == Math.abs(equalizer.getBandLevelRange()[1]))
            range = (short) Math.abs(equalizer.getBandLevelRange()[0]);
        else if (Math.abs(equalizer.getBandLevelRange()[0]) < Math.abs(equalizer.getBandLevelRange()[1]))
            range = (short) Math.abs(equalizer.getBandLevelRange()[0]);
        else
            range = (short) Math.abs(equalizer.getBandLevelRange()[1]);
    }

    public void setLevel(short band, short level) {
        try {
            // A level with absolute value above range is dropped without an error or a dialog.
            if (range >= Math.abs(level))
                equalizer.setBandLevel(band, level);
        } catch (Exception e) {
            dialog.showDialog();
        }
    }

    public void activate(boolean status) {
        equalizer.setEnabled(status);
    }

    public short getRange() {
        return range;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }
}
