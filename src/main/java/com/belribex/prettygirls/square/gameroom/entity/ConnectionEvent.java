package com.belribex.prettygirls.square.gameroom.entity;

/** A player's link went down or came back during a game. */
public class ConnectionEvent {
    /**
     * The player whose link changed.
     */
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
