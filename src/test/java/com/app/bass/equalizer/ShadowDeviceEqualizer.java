/*
 * Changes Robolectric's default answers for two Equalizer parameters: the level range, and the
 * level of a band that was never set. All other parameters keep Robolectric's answers.
 */
package com.app.bass.equalizer;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * The device's equalizer: Robolectric's own reports a band level range of 0..0, so no band could
 * move. This one reports -1500..1500, as a real device does, and flat bands until they are set.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // A duplicate in native order reads the parameter id without moving the caller's buffer.
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        // A 4-byte key is the range id alone, and an 8-byte key is the band-level id followed by
        // the band number.
        if (key.remaining() == 4 && key.getInt(0) == Equalizer.PARAM_LEVEL_RANGE) {
            ByteBuffer range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            range.putShort(0, (short) -1500);
            range.putShort(2, (short) 1500);
            return Optional.of(range);
        }
        // A band that was never set is flat, level 0.
        if (key.remaining() == 8 && key.getInt(0) == Equalizer.PARAM_BAND_LEVEL)
            return Optional.of(ByteBuffer.allocate(2));
        return super.getDefaultParameter(parameter);
    }
}
