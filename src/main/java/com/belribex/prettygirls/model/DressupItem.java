package com.belribex.prettygirls.model;

/** An item of the dress-up catalogue as the wardrobe hands it out. */
public class DressupItem {
    /**
     * Both ids start null and change only through the setters.
     */
    private String categoryId;
    private String dressupId;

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
