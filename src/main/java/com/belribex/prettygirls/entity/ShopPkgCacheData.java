/*
 * Pairs a package id with its newtip string. The only constructor requires both values, and the
 * setters can replace either one later.
 */
package com.belribex.prettygirls.entity;

public class ShopPkgCacheData {
    public ShopPkgCacheData(String packageId, String newtip){
        this.packageId = packageId;
        this.newtip = newtip;
    }
    private String packageId;
    private String newtip;
    public String getNewtip() {
        return newtip;
    }

    public void setNewtip(String newtip) {
        this.newtip = newtip;
    }
    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
