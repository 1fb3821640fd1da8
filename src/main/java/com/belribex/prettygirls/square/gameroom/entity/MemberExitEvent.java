/*
 * Carries the uid of the player who left, which ScorePanel.removeMember matches against its
 * members.
 */
package com.belribex.prettygirls.square.gameroom.entity;

/** A player left the room. */
public class MemberExitEvent {
    private String exitUid;

    public String getExitUid() {
        return exitUid;
    }

    public void setExitUid(String exitUid) {
        this.exitUid = exitUid;
    }
}
