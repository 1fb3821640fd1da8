/*
 * Plain holder of one member in RoomSnapshot's peopleList: uid, user type, postype, name, avatar
 * and an isOut flag, all strings.
 */
package com.belribex.prettygirls.square.recovery.entity;

/** A member as the recovery snapshot lists them. */
public class RoomMemberData {
    /**
     * No field has a default, so any unset one is null.
     */
    private String uid;
    private String userType;
    private String postype;
    private String userName;
    private String avatar;
    /**
     * This flag is a String like every field here. Checks must compare its text and must handle
     * null when the snapshot omits it.
     */
    private String isOut;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPostype() {
        return postype;
    }

    public void setPostype(String postype) {
        this.postype = postype;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIsOut() {
        return isOut;
    }

    public void setIsOut(String isOut) {
        this.isOut = isOut;
    }
}
