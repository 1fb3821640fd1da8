package com.belribex.prettygirls;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes free text for a request parameter: Base64 of its UTF-8 bytes.
 */
public final class ContentEncoder {
    private ContentEncoder() {
    }

    public static String encode(String text) {
        // NO_WRAP keeps the output on one line, with no line breaks inserted every 76 characters,
        // so it fits a single parameter.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
