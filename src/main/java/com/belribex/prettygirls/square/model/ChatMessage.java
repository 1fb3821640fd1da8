/*
 * Holds one chat line decoded from JSON. parse turns the text into an instance through Gson, and
 * the getters and setters expose the sender and addressee uids, the sender's avatar, nickname and
 * user type, and the message's type, text and top flag.
 */
package com.belribex.prettygirls.square.model;

import com.google.gson.Gson;

/** A line of a room's chat (its session topic). */
public class ChatMessage {
    /**
     * Every field is a String filled from the JSON key of the same name. Renaming a field leaves
     * it null after parse, and so does a missing key.
     */
    private String fromUid;
    private String toUid;
    private String avatar;
    private String nickname;
    private String userType;
    private String msgType;
    private String msgText;
    private String isTop;

    /** The event of a message's data, or null when the data is empty. */
    public static ChatMessage parse(String json) {
        try {
            // A new Gson is built on each call, so no state is shared. Malformed input or a value
            // of the wrong shape raises a RuntimeException, which is rethrown below as
            // IllegalArgumentException carrying the raw text.
            return new Gson().fromJson(json, ChatMessage.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Illegal JSON: " + json);
        }
    }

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getIsTop() {
        return isTop;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }
}
