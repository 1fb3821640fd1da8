package com.belribex.prettygirls.bean;

/**
 * One furniture item of the user's room library: its id and thumbnail.
 */
public class DressupInfo {
    private String dressupId;
    private String thumb;

    /**
     * Leaves both fields null.
     */
    public DressupInfo() {
    }

    /**
     * FurnitureItem is built through here.
     */
    public DressupInfo(String dressupId, String thumb) {
        this.dressupId = dressupId;
        this.thumb = thumb;
    }

    public String getDressupId() {
        return dressupId;
    }

    public String getThumb() {
        return thumb;
    }
}
