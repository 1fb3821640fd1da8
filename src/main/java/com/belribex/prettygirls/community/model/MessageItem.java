package com.belribex.prettygirls.community.model;

/**
 * A message about my posts: someone liked (msgType like) or commented on (comment) one.
 */
public class MessageItem {
    private String msgId;
    private String msgType;
    private String uid;
    private String name;
    private String avatar;
    private String content;
    private String communityId;
    private String ts;

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getTs() {
        return ts;
    }
}
