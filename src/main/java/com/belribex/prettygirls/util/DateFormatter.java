package com.belribex.prettygirls.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the server's dates: seconds since the epoch as "yyyy/MM/dd"; any other text as it is.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    public static String format(String date) {
        // Only all-digit text is converted; null, negatives and decimals come back unchanged.
        if (date == null || !date.matches("\\d+")) {
            return date;
        }
        // Seconds are multiplied into milliseconds and shown in the device's time zone; for
        // example, "86400" is 1970/01/02 in UTC.
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(Long.parseLong(date) * 1000));
    }
}
