package com.belribex.prettygirls.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Weighted text lengths: a Chinese character counts 4, another full-width character 2, the rest 1.
 */
public final class InputUtil {
    private InputUtil() {
    }

    public static boolean isChinese(CharSequence c) {
        // Only the first char is looked at; an empty sequence is not Chinese.
        return c.length() > 0 && Character.UnicodeScript.of(c.charAt(0)) == Character.UnicodeScript.HAN;
    }

    /**
     * A character outside the single-byte range that is not Chinese.
     */
    public static boolean isFullWidth(CharSequence c) {
        // 0xFF and below (ASCII and Latin-1) weigh 1.
        return c.length() > 0 && c.charAt(0) > 0xFF && !isChinese(c);
    }

    public static int countWeight(String text) {
        int weight = 0;
        for (int i = 0; i < text.length(); i++) {
            CharSequence c = text.subSequence(i, i + 1);
            // "ab中" weighs 1 + 1 + 4 = 6; a character outside the BMP is two surrogate chars of 2
            // each, so 4.
            weight += isChinese(c) ? 4 : isFullWidth(c) ? 2 : 1;
        }
        return weight;
    }

    /** Refuses input past the weight max (countWeight). */
    public static void limitLength(EditText edit, final int max) {
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Room is max minus what stays after the replaced range dest[dstart, dend) is
                // gone.
                int room = max - countWeight(dest.toString()) + countWeight(dest.subSequence(dstart, dend).toString());
                // A character outside the BMP (two chars) is kept whole or not at all.
                int keep = start;
                while (keep < end) {
                    int next = keep + Character.charCount(Character.codePointAt(source, keep));
                    if ((room -= countWeight(source.subSequence(keep, next).toString())) < 0) {
                        break;
                    }
                    keep = next;
                }
                // null accepts source as typed; otherwise only the prefix that fits is kept, e.g.
                // max 10 with 8 used keeps "ab" of "abc".
                return keep == end ? null : source.subSequence(start, keep);
            }
        }});
    }
}
