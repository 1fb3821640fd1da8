package com.belribex.prettygirls.dress.text.entity;

/**
 * One category of text styles.
 */
public class TextListBean {
    private String categoryId;

    public String getCategoryId() {
        return categoryId;
    }
}
