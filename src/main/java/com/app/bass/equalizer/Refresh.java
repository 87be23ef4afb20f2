/*
 * Resets all audio settings when the refresh icon is clicked. The click starts a one-second spin
 * of the icon, and once the animation starts, restart() flattens the five equalizer bands, returns
 * each band bar to its default position and disables the virtualizer and bass boost. It shares the
 * band list, Equalizer, Virtualizer and BassBoost objects created in MainActivity, so its changes
 * act on the same effects.
 */
package com.app.bass.equalizer;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;

public class Refresh {

    private ArrayList<Bar> EQBars;
    private ImageView refresh;
    private Virtualizer virtualizer;
    private BassBoost bassBoost;
    private Equalizer equalizer;
    private Dialog dialog;

    public Refresh(Context context, Equalizer equalizer, ImageView refresh,ArrayList<Bar> EQBars,Virtualizer virtualizer,BassBoost bassBoost)
    {
        this.equalizer = equalizer;
        this.refresh = refresh;
        this.EQBars = EQBars;
        this.virtualizer = virtualizer;
        this.bassBoost = bassBoost;
        // Needs MainActivity.getMainLayout() to be set already, so construction must follow
        // MainActivity.start() finding the base layout.
        dialog = new Dialog(context,MainActivity.getMainLayout());
    }

    public void setClickable()
    {

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached right after startAnimation(); restart() runs from
                // onAnimationStart, when the animation actually begins.
                refreshRotateAnimation().setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        restart();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

    }

    public void restart()
    {
        try
        {
            // Setting bands 0 to 4 to 0 millibels gives a flat response. A device with fewer bands
            // throws on the first missing band and shows the dialog, but the bar reset and the
            // effect disabling below still run.
            equalizer.setBandLevel((short)0, (short)0);
            equalizer.setBandLevel((short)1, (short)0);
            equalizer.setBandLevel((short)2, (short)0);
            equalizer.setBandLevel((short)3, (short)0);
            equalizer.setBandLevel((short)4, (short)0);
        }catch(Exception e)
        {
            dialog.showDialog();
        }

        for(Bar bar : EQBars)
            bar.setDefaultEQPosition();

        virtualizer.setEnabled(false);
        bassBoost.setEnabled(false);
    }



    public RotateAnimation refreshRotateAnimation(){
        // Pivots on the icon's centre in pixels and turns once over 1000 ms with no repeat.
        RotateAnimation rotateAnimation = new RotateAnimation( 0, 360, refresh.getWidth()/2, refresh.getHeight()/2 );

        rotateAnimation.setRepeatCount(0);

        rotateAnimation.setDuration(1000);

        refresh.startAnimation(rotateAnimation);

        return rotateAnimation;
    }

}
