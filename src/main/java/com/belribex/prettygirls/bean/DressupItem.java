package com.belribex.prettygirls.bean;

import java.util.List;

/**
 * A furniture package the user has unlocked, with its items; one without a package id is a
 * blank row.
 */
public class DressupItem {
    /**
     * A null or empty id marks the blank row.
     */
    private String packageId;
    private String name;
    /**
     * Null when the reply has no list.
     */
    private List<DressupInfo> dressupJson;

    public DressupItem() {
    }

    public String getPackageId() {
        return packageId;
    }

    public String getName() {
        return name;
    }

    public List<DressupInfo> getDressupJson() {
        return dressupJson;
    }
}
