package com.belribex.prettygirls.friend.bean;

/**
 * Tells the server how far a user has read a session (Gson, on dg/friend/session/readed).
 */
public class ReadReceipt {
    private String fromUid;
    private String toUid;
    private String ts;
    private int msgCount;

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }
}
