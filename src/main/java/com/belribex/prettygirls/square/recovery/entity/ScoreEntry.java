/*
 * Plain holder of one player's round score in RoomSnapshot's userScoreList: uid, score, the
 * dress-up ids worn and an isMvp flag.
 */
package com.belribex.prettygirls.square.recovery.entity;

import java.util.List;

/** A player's round score in the recovery snapshot (after skip_dressup). */
public class ScoreEntry {
    private String uid;
    /**
     * score and isMvp are strings. Parse score before summing, and compare isMvp as text while
     * guarding against null.
     */
    private String score;
    private List<String> dressupIdList;
    private String isMvp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public List<String> getDressupIdList() {
        return dressupIdList;
    }

    public void setDressupIdList(List<String> dressupIdList) {
        this.dressupIdList = dressupIdList;
    }

    public String getIsMvp() {
        return isMvp;
    }

    public void setIsMvp(String isMvp) {
        this.isMvp = isMvp;
    }
}
