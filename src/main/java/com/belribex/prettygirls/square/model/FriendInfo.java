/*
 * Plain holder of a player's uid, display name and avatar, with a getter and setter for each
 * field. RankEntry nests a list of these for each ranked player.
 */
package com.belribex.prettygirls.square.model;

/** A player one may ask to be friends with. */
public class FriendInfo {
    private String uid;
    private String userName;
    private String avatar;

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
}
