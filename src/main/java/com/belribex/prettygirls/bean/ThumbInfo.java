package com.belribex.prettygirls.bean;

/**
 * A granted item as a reward list shows it: picture, name and count.
 */
public class ThumbInfo {
    /**
     * The count is text, shown as it stands.
     */
    private String thumb;
    private String name;
    private String num;

    public String getThumb() {
        return thumb;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
