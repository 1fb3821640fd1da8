package com.belribex.prettygirls;

/**
 * The "ts" request parameter: Unix time in seconds.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * Milliseconds are cut to whole seconds: 1700000000999 ms gives "1700000000".
     */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
