package com.belribex.prettygirls.util;

/**
 * Date helpers for profiles.
 */
public final class DateUtil {
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** The day of each month on which its second sign starts (Jan 20 Aquarius, …). */
    private static final int[] START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private DateUtil() {
    }

    /** The zodiac sign of a "yyyy/MM/dd" date, or "" when the date does not parse. */
    public static String getZodiac(String date) {
        try {
            String[] parts = date.split("/");
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            // "1990/01/19" gives SIGNS[0] because 19 < 20. "1990/12/25" gives SIGNS[12], which
            // repeats SIGNS[0], so late December wraps around.
            return day < START[month - 1] ? SIGNS[month - 1] : SIGNS[month];
        } catch (RuntimeException e) {
            return "";
        }
    }
}
