package com.belribex.prettygirls.bean;

import java.util.List;

/**
 * A dress-up item of a saved scene; a background item (isBg "1") may fill the screen (isFull "1")
 * and have difference pictures (diffPoss).
 */
public class DressupItem2 {
    /**
     * Both flags are text; only "1" means yes.
     */
    private String isBg;
    private String isFull;
    private String image;
    /**
     * Text; parse it before scaling.
     */
    private String width;
    private List<String> diffPoss;

    public String getIsBg() {
        return isBg;
    }

    public String getIsFull() {
        return isFull;
    }

    public String getImage() {
        return image;
    }

    /** The width in pixels the picture was designed at. */
    public String getWidth() {
        return width;
    }

    /**
     * Null when the reply has none.
     */
    public List<String> getDiffPoss() {
        return diffPoss;
    }
}
