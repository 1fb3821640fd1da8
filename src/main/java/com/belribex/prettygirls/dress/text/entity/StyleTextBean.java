package com.belribex.prettygirls.dress.text.entity;

/**
 * One text style: the sample text and its colour ("#RRGGBB").
 */
public class StyleTextBean {
    private String dressupId;
    private String text;
    /**
     * Colour arrives as text, for example "#FF3366", and must be parsed before use.
     */
    private String color;

    public String getDressupId() {
        return dressupId;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}
