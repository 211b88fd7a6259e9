/*
 * Answers the equalizer's parameter queries with a fixed device profile. The parameter id is read
 * from the first int of the query and the reply is written in native order. Ids it does not handle
 * fall through to Robolectric's defaults.
 */
package com.blogspot.galdania.musicfolderplayer;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * A device's equalizer: Robolectric's has five bands but no level range, centre frequencies,
 * band levels or presets until they are set.
 */
@Implements(Equalizer.class)
public class ShadowRichEqualizer extends ShadowEqualizer {
    /**
     * One centre frequency per band in milliHertz, the unit Android reports. The index is the band
     * number that follows the id, so a band above 4 throws ArrayIndexOutOfBoundsException.
     */
    static final int[] CENTER_FREQ = { 60000, 230000, 910000, 3600000, 14000000 };

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        // duplicate leaves the caller's buffer position untouched while the id and band are read.
        ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer v = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        switch (p.getInt()) {
            case Equalizer.PARAM_LEVEL_RANGE:
                // Minimum then maximum band level in millibels.
                v.putShort((short) -1500).putShort((short) 1500);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                v.putInt(CENTER_FREQ[p.getInt()]);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
                v.putShort((short) 0);
                break;
            case 7:   // number of presets
                v.putShort((short) 1);
                break;
            case 8:   // a preset's name
                // A NUL-terminated name, returned directly rather than through the four-byte
                // buffer.
                return Optional.of(ByteBuffer.wrap("Flat\0".getBytes()));
            default:
                return super.getDefaultParameter(param);
        }
        // flip cuts the limit to the bytes written, so a band level or preset count is two bytes
        // and a frequency is four.
        return Optional.of(v.flip());
    }
}
