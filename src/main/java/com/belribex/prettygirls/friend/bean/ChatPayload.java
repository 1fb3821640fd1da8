/*
 * Carries one chat line in the shape published on a session topic. It has setters only, since Gson
 * reads the fields directly and writes them under these names. Every value, the timestamp ts and
 * the flag isTop included, is a string, so callers convert numbers before setting them.
 */
package com.belribex.prettygirls.friend.bean;

/**
 * A chat line as it travels on a session topic (Gson).
 */
public class ChatPayload {
    private String fromUid;
    private String toUid;
    private String avatar;
    private String nickname;
    private String userType;
    private String msgText;
    /**
     * The line's time, carried as text.
     */
    private String ts;
    private String isTop;
    private String msgType;
    private String msgId;
    private String toAvatar;
    private String toNickname;

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }
}
