package com.belribex.prettygirls.friend.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds and masks the server's sensitive words in a text. Mode DEFAULT_MODE stops at the first
 * (shortest) match; replaceMode masks the longest word that matches at each place.
 */
public class SensitiveWordFilter {
    public static final int DEFAULT_MODE = 1;
    public static int replaceMode = 2;
    private final List<String> words = new ArrayList<>();

    public SensitiveWordFilter(List<String> words) {
        for (String word : words) {
            // Null and empty words are dropped; an empty word would match at every index.
            if (word != null && !word.isEmpty()) {
                this.words.add(word);
            }
        }
        // Longest first, so the longest match at a place wins in replaceMode.
        Collections.sort(this.words, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // The subtraction cannot overflow, since string lengths are never negative.
                return b.length() - a.length();
            }
        });
    }

    public boolean containsSensitiveWord(String text, int mode) {
        return text != null && matchAt(text, 0, mode, true) >= 0;
    }

    /**
     * The text with each sensitive word replaced by mask, once per character.
     */
    public String filter(String text, int mode, String mask) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < text.length(); ) {
            int length = matchAt(text, i, mode, false);
            if (length > 0) {
                for (int j = 0; j < length; j++) {
                    out.replace(i + j, i + j + 1, mask);
                }
                // Skips the matched characters so they are not tested again; e.g. word "ab" in
                // "abab" with mask "*" matches at 0 and 2, giving "****".
                i += length;
            } else {
                i++;
            }
        }
        return out.toString();
    }

    /**
     * The length of a word matching at from (anywhere after it when anywhere), or -1.
     */
    private int matchAt(String text, int from, int mode, boolean anywhere) {
        for (int i = from; i < text.length(); i++) {
            int best = -1;
            for (String word : words) {
                if (text.startsWith(word, i)) {
                    // Words are sorted longest first, so the first hit kept by DEFAULT_MODE is
                    // also the longest word at this index.
                    best = mode == DEFAULT_MODE ? word.length() : Math.max(best, word.length());
                    if (mode == DEFAULT_MODE) {
                        break;
                    }
                }
            }
            // Without anywhere, only index from is tried and its -1 is returned as is.
            if (best > 0 || !anywhere) {
                return best;
            }
        }
        return -1;
    }
}
