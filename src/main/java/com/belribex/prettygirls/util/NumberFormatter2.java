package com.belribex.prettygirls.util;

/**
 * Counts as the rankings show them: up to 9999 as they are, then in 万 with one decimal.
 */
public final class NumberFormatter2 {
    private NumberFormatter2() {
    }

    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Truncates, not rounds: 12345 gives 12 tenths, "1.2万"; 20000 gives "2万".
        long tenths = count / 1000;
        return tenths % 10 == 0 ? (tenths / 10) + "万" : (tenths / 10) + "." + (tenths % 10) + "万";
    }
}
