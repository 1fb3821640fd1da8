/*
 * Plays a series of short pulses through the system Vibrator, reached from the application
 * instance. A device without a vibrator, or a count of zero or less, does nothing.
 */
package com.belribex.prettygirls.util;

import android.content.Context;
import android.os.Vibrator;

import com.belribex.prettygirls.PrettyGirlsApplication;

/**
 * A short buzz that confirms an action.
 */
public final class VibrationHelper {
    private static final VibrationHelper INSTANCE = new VibrationHelper();

    private VibrationHelper() {
    }

    public static VibrationHelper getInstance() {
        return INSTANCE;
    }

    /** Buzzes times short pulses (80 ms each, 80 ms apart). */
    public void vibrate(int times) {
        Vibrator vibrator = (Vibrator) PrettyGirlsApplication.instance.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator() || times <= 0) {
            return;
        }
        long[] pattern = new long[times * 2];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = 80;
        }
        // The pattern alternates off and on times, starting with off, so zeroing the first entry
        // buzzes at once. For times 2 it is 0, 80, 80, 80: buzz, pause, buzz. With -1 it plays
        // once.
        pattern[0] = 0;
        vibrator.vibrate(pattern, -1);
    }
}
