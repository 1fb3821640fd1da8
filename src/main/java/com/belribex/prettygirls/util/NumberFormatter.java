package com.belribex.prettygirls.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A count as shown in the balance labels, with group separators ("1,234").
 */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    public static String format(long number) {
        // Locale.US fixes the comma separator whatever the device locale: 1234 gives "1,234".
        return NumberFormat.getIntegerInstance(Locale.US).format(number);
    }
}
