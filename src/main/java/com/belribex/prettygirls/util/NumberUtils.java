package com.belribex.prettygirls.util;

/**
 * Lenient number parsing for server strings.
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The int value of text, or 0 when it is empty or not a number. */
    public static int toInt(String text) {
        try {
            // Null text and numbers outside the int range also end in 0.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
