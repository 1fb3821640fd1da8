/*
 * Holds the signed-in user's profile fields as a plain bean with getters and setters. The uid
 * field has only a getter, so the shown code never assigns it and it keeps whatever value the
 * object was created or filled with.
 */
package com.belribex.prettygirls.profile.bean;

/**
 * The signed-in user's profile; nameNum and birthdayNum count the edits still allowed.
 */
public class ProfileInfo {
    private String uid;
    private String name;
    private String avatar;
    private String signature;
    private String birthday;
    /**
     * The edit counters are plain ints with no bounds check here, so a caller can set them to zero
     * or below.
     */
    private int nameNum;
    private int birthdayNum;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getNameNum() {
        return nameNum;
    }

    public void setNameNum(int nameNum) {
        this.nameNum = nameNum;
    }

    public int getBirthdayNum() {
        return birthdayNum;
    }

    public void setBirthdayNum(int birthdayNum) {
        this.birthdayNum = birthdayNum;
    }
}
