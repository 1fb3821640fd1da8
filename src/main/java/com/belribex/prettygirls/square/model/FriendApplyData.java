/*
 * Plain holder of the sender uid, target uid and nickname of a friend request, with a getter and
 * setter for each field and no logic of its own.
 */
package com.belribex.prettygirls.square.model;

/** A friend request's reply: who asked whom. */
public class FriendApplyData {
    private String fromUid;
    private String toUid;
    private String nickname;

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
