/*
 * Holds one chat line with its sender, type, text, time, delivery state and attachments. It is
 * Serializable along with its gift and share extras, so it can travel inside a ChatRoom's cached
 * list. compareTo orders by time alone: sorting puts the oldest line first. A stable sort such as
 * Collections.sort keeps lines with equal times in their previous order.
 */
package com.belribex.prettygirls.friend.bean;

import java.io.Serializable;

/**
 * One chat line of a session (text, share or gift), ordered by time; status 1 delivered, 2 sending, 3 failed.
 */
public class ChatMessage implements Serializable, Comparable<ChatMessage> {
    private String uid;
    private String fromUid;
    private String uid2;
    /**
     * Compared as a string; ChatAdapter treats "3" as a gift line and shows msg as text for every
     * other value.
     */
    private String msgType;
    private String messageId;
    private String msg;
    private long time;
    /**
     * ChatAdapter shows the sending view for 2 and the resend mark for 3.
     */
    private int status;
    private ShareExtra shareExtraBean;
    private GiftExtra giftExtraBean;
    /**
     * ChatAdapter shows this under the line when it is not empty.
     */
    private String warningMsg;
    private String avatar;
    private String nickname;
    /**
     * ChatAdapter picks the left layout, view type 0, when this is true.
     */
    private boolean other;
    private int top;
    private boolean read;

    @Override
    public int compareTo(ChatMessage o) {
        // Long.compare avoids the overflow that subtracting two far-apart timestamps could cause.
        return Long.compare(time, o.time);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getUid2() {
        return uid2;
    }

    public void setUid2(String uid2) {
        this.uid2 = uid2;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setShareExtraBean(ShareExtra shareExtraBean) {
        this.shareExtraBean = shareExtraBean;
    }

    public GiftExtra getGiftExtraBean() {
        return giftExtraBean;
    }

    public void setGiftExtraBean(GiftExtra giftExtraBean) {
        this.giftExtraBean = giftExtraBean;
    }

    public String getWarningMsg() {
        return warningMsg;
    }

    public void setWarningMsg(String warningMsg) {
        this.warningMsg = warningMsg;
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

    /** Whether the peer wrote it (shown on the left). */
    public boolean isOther() {
        return other;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
