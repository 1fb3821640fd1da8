package com.belribex.prettygirls.friend.bean;

import java.io.Serializable;

/**
 * A user of the friend list (also the signed-in user in the chat).
 */
public class Friend implements Serializable {
    private String avatar;
    private String name;
    private String uid;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
