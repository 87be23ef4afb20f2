/*
 * Turns vertical drags on a track view into either an equalizer band level or the music stream
 * volume, moving a knob view to follow the finger. Each Bar is built for one use: the
 * four-argument constructor for an EQ band, used with setActiveEQ and setDefaultEQPosition, and
 * the three-argument one for volume, used with setActiveVol and refreshVolumeBarPosition. Calling
 * a method of the other kind hits a null field. The knob's travel runs from 0 at the top to track
 * height minus knob height at the bottom, and every mapping scales against that span.
 */
package com.app.bass.equalizer;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class Bar {

    private LinearLayout track, knob;
    /**
     * Set only by the EQ constructor; null in a volume bar.
     */
    private EQ equalizer;
    private int band;
    /**
     * Set only by the volume constructor; null in an EQ bar.
     */
    private AudioManager audioManager;

    public Bar(LinearLayout track, LinearLayout knob, EQ equalizer, int band) {
        this.track = track;
        this.knob = knob;
        this.equalizer = equalizer;
        this.band = band;
    }

    public Bar(LinearLayout track, LinearLayout knob, AudioManager audioManager) {
        this.track = track;
        this.knob = knob;
        this.audioManager = audioManager;
    }

    public void setActiveEQ() {
        track.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, final MotionEvent motionEvent) {
                // The knob move and level change are handed to MainActivity.show as a Runnable
                // instead of running directly in the listener.
                MainActivity.show(new Runnable() {
                    @Override
                    public void run() {
                        float endPoint = track.getHeight() - knob.getHeight();
                        // Centres the knob on the touch point, then clamps it into the track.
                        knob.setY(motionEvent.getY() - (knob.getHeight() / 2));
                        // The first check clamps past the bottom end, the second past the top, so
                        // the knob never leaves the track.
                        if (knob.getY() >= 0 && knob.getY() >= endPoint)
                            knob.setY(endPoint);
                        if (knob.getY() <= 0)
                            knob.setY(0);

                        // Map the knob position (top = +range, bottom = -range) to a band level
                        equalizer.setLevel((short) band, (short) ((equalizer.getRange() * 2 * knob.getY() / (track.getHeight() - knob.getHeight()) - equalizer.getRange()) * -1.0f));
                        // Enabling after every level change keeps the effect on once the user
                        // touches any band.
                        equalizer.activate(true);
                    }
                });
                // Returning true consumes the event, so the listener keeps getting the move events
                // of the same drag.
                return true;
            }
        });
    }

    public void setActiveVol() {
        track.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, final MotionEvent motionEvent) {
                MainActivity.show(new Runnable() {
                    @Override
                    public void run() {
                        float endPoint = track.getHeight() - knob.getHeight();
                        knob.setY(motionEvent.getY() - (knob.getHeight() / 2));
                        if (knob.getY() >= 0 && knob.getY() >= endPoint)
                            knob.setY(endPoint);
                        if (knob.getY() <= 0)
                            knob.setY(0);

                        // Map the knob position (top = max, bottom = 0) to the music stream volume
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (short) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + knob.getY() * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / (track.getHeight() - knob.getHeight()) * -1.0f), 0);
                    }
                });

                return true;
            }
        });
    }

    public void refreshVolumeBarPosition() {
        // At full volume the knob goes straight to the top.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
            knob.setY(0);
        else
            knob.setY((track.getHeight() - knob.getHeight()) -
                    (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * ((track.getHeight() - knob.getHeight()) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
    }

    public void setDefaultEQPosition() {
        // Centres the knob, which the drag mapping reads as level 0.
        knob.setY((track.getHeight() / 2) - (knob.getHeight() / 2));
    }
}
