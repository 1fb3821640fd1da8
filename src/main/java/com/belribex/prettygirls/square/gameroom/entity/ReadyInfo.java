/*
 * Carries the player's own ready request: the ready type as an int and the seat as a string
 * postype.
 */
package com.belribex.prettygirls.square.gameroom.entity;

/** The player's ready request: ready type and seat. */
public class ReadyInfo {
    /**
     * An int here, while MemberReadyInfo and RoomMemberInfo keep the ready type as a string.
     */
    private int readyType;
    private String postype;

    public int getReadyType() {
        return readyType;
    }

    public void setReadyType(int readyType) {
        this.readyType = readyType;
    }

    public String getPostype() {
        return postype;
    }

    public void setPostype(String postype) {
        this.postype = postype;
    }
}
