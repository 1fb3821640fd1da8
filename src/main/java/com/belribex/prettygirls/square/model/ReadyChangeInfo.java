package com.belribex.prettygirls.square.model;

/** A change of the ready state within the ready room. */
public class ReadyChangeInfo {
    /**
     * Null when the data lacks it. ScorePanel.updateReady returns early on null, so the value can
     * be passed straight in.
     */
    private com.belribex.prettygirls.square.gameroom.entity.MemberReadyInfo readyInfo;

    public com.belribex.prettygirls.square.gameroom.entity.MemberReadyInfo getReadyInfo() {
        return readyInfo;
    }

    public void setReadyInfo(com.belribex.prettygirls.square.gameroom.entity.MemberReadyInfo readyInfo) {
        this.readyInfo = readyInfo;
    }
}
