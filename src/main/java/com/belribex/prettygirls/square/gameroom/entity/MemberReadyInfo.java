/*
 * Carries one player's uid and ready type; ScorePanel.updateReady copies the type onto the member
 * with that uid.
 */
package com.belribex.prettygirls.square.gameroom.entity;

/** A player's ready state in the ready room. */
public class MemberReadyInfo {
    private String uid;
    /**
     * ScorePanel counts the player as ready only when this is exactly "1".
     */
    private String readyType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getReadyType() {
        return readyType;
    }

    public void setReadyType(String readyType) {
        this.readyType = readyType;
    }
}
