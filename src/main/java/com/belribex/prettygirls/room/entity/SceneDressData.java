/*
 * Wraps a single dressup id string, which is null until set.
 */
package com.belribex.prettygirls.room.entity;

public class SceneDressData {
    private String dressupId;

    public String getDressupId() {
        return dressupId;
    }

    public void setDressupId(String dressupId) {
        this.dressupId = dressupId;
    }
}
