package com.belribex.prettygirls.bean;

/**
 * One item of a saved outfit: its picture; isBg "1" marks the background, isFull "1" a background
 * that fills the screen, width the width (px) the picture was drawn for.
 */
public class DressupItem2 {
    private String image;
    private String isBg;
    private String isFull;
    private String width;

    public String getImage() {
        return image;
    }

    public String getIsBg() {
        return isBg;
    }

    public String getIsFull() {
        return isFull;
    }

    public String getWidth() {
        return width;
    }
}
