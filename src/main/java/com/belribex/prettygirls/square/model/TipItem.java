package com.belribex.prettygirls.square.model;

/** A hint shown to the guessers. */
public class TipItem {
    /**
     * No default, so the tip is null when the data lacks it.
     */
    private String tip;

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
