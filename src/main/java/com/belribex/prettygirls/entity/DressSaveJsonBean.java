/*
 * Pairs a category id with a dress-up id; both are plain strings, stored as given and changeable
 * through the setters.
 */
package com.belribex.prettygirls.entity;

/**
 * 保存图片的json对象
 */
public class DressSaveJsonBean {
    private String categoryId;
    private String dressupId;

    /**
     * No null or empty checks, so either id can be null.
     */
    public DressSaveJsonBean(String categoryId, String dressupId) {
        this.categoryId = categoryId;
        this.dressupId = dressupId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDressupId() {
        return dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }
}
