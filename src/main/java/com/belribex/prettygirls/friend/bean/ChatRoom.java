package com.belribex.prettygirls.friend.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A chat with one friend: its session topic, the peer, the last line and the cached lines.
 */
public class ChatRoom implements Serializable {
    private String uid;
    private String nickname;
    private String avatar;
    private String topic;
    private String msg;
    private long time;
    private int unread;
    private int top;
    private List<ChatMessage> msgBeanList;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getTop() {
        return top;
    }

    public List<ChatMessage> getMsgBeanList() {
        return msgBeanList;
    }

    public void setMsgBeanList(List<ChatMessage> msgBeanList) {
        this.msgBeanList = msgBeanList;
    }

    /** Rooms are made for friends only; the chat asks the server for the current state on opening. */
    public boolean isFriend() {
        return true;
    }
}
