/*
 * Holds a category id, a dress-up id and a thumbnail string for one item; all three are plain
 * strings with no checks.
 */
package com.belribex.prettygirls.entity;

/**
 * 个人中心itembean
 */
public class UserCenterItemBean {
    private String categoryId;
    private String dressupId;
    private String thumb;

    /**
     * The argument order is categoryId, dressupId, thumb; all are Strings, so a swap compiles
     * without error.
     */
    public UserCenterItemBean(String categoryId, String dressupId, String thumb) {
        this.categoryId = categoryId;
        this.dressupId = dressupId;
        this.thumb = thumb;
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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
