/*
 * Describes one unlockable group: a name, its list of UserCenterItemBean items, a package id, an
 * unlock type and a type. All of these are plain fields with no checks or defaults.
 */
package com.belribex.prettygirls.entity;

import java.util.List;

public class UserUnlockBean {
    private String name;
    /**
     * The field is named dressupJson, but its accessors are getData and setData. Code that binds
     * by field name sees "dressupJson", while code that binds by bean property sees "data".
     */
    private List<UserCenterItemBean> dressupJson;
    //礼包id
    private String packageId;
    //解锁方式
    private String unlockType;
    //礼包类型
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * bean. The result is null until set.
     */
    public List<UserCenterItemBean> getData() {
        return dressupJson;
    }

    /**
     * Keeps the caller's list reference as is; later changes to that list also change this bean.
     */
    public void setData(List<UserCenterItemBean> data) {
        this.dressupJson = data;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
