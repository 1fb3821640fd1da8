package com.belribex.prettygirls.friend.bean;

import java.util.List;

/**
 * The server's list of words that posts, chat lines and profiles may not contain.
 */
public class SensitiveWordsConfig {
    private List<String> sensitivWords;

    public List<String> getSensitivWords() {
        return sensitivWords;
    }
}
