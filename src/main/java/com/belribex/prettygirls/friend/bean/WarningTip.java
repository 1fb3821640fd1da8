package com.belribex.prettygirls.friend.bean;

/**
 * The warning shown under a chat line that matches a watched word list.
 */
public class WarningTip {
    private final String tip;

    public WarningTip(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }
}
