package com.belribex.prettygirls.square.gameroom.entity;

/** A player was put out of the ready room. */
public class DeleteMemberEvent {
    /**
     * ScorePanel.deleteMember removes every member with this uid.
     */
    private String deleteToUid;

    public String getDeleteToUid() {
        return deleteToUid;
    }

    public void setDeleteToUid(String deleteToUid) {
        this.deleteToUid = deleteToUid;
    }
}
