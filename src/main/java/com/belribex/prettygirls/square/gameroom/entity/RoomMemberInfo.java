/*
 * Holds one room member's uid, name, avatar, user type, seat, out flag, ready type and preview as
 * strings. PeopleFragment and ScorePanel find members by calling equals on getUid, so the uid must
 * be set on each member before it is put in their lists.
 */
package com.belribex.prettygirls.square.gameroom.entity;

/** A member of a room. */
public class RoomMemberInfo {
    private String uid;
    /**
     * Used by PeopleFragment and ScorePanel as the name on each row.
     */
    private String userName;
    private String avatar;
    private String userType;
    private String postype;
    /**
     * Read on the recovery entity as "1" for out.
     */
    private String isOut;
    /**
     * ScorePanel counts the member as ready only when this is "1"; it is overwritten by
     * updateReady.
     */
    private String readyType;
    private String preview;

    public RoomMemberInfo() {
    }

    /**
     * Builds a member with only its uid; every other field stays null.
     */
    public RoomMemberInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getIsOut() {
        return isOut;
    }

    public void setIsOut(String isOut) {
        this.isOut = isOut;
    }

    public String getReadyType() {
        return readyType;
    }

    public void setReadyType(String readyType) {
        this.readyType = readyType;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }
}
