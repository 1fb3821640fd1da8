package com.belribex.prettygirls.community.model;

/**
 * A community user as a moments page shows them; friendStatus 0 none, 1 asked, 2 friends.
 */
public class UserInfo {
    private String uid;
    private String name;
    private String avatar;
    private int friendStatus;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getFriendStatus() {
        return friendStatus;
    }
}
