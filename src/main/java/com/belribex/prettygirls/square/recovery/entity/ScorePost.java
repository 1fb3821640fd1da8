/*
 * Plain holder of one handed-in outfit's result in RoomSnapshot's userScoreListPost: uid, an
 * isFirst flag, a total score and a score detail, all strings.
 */
package com.belribex.prettygirls.square.recovery.entity;

/** A handed-in outfit's score in the recovery snapshot (send_dressup_result). */
public class ScorePost {
    private String uid;
    /**
     * Flags and scores are strings, so compare isFirst as text and parse totalScore before any
     * arithmetic, allowing for null.
     */
    private String isFirst;
    private String totalScore;
    private String scoreDetail;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(String isFirst) {
        this.isFirst = isFirst;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getScoreDetail() {
        return scoreDetail;
    }

    public void setScoreDetail(String scoreDetail) {
        this.scoreDetail = scoreDetail;
    }
}
