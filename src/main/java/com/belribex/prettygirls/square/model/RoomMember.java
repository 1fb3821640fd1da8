/*
 * Plain holder of a guesser's uid, right flag and score, all strings. Test the flag with
 * "true".equals(isRight), so a missing value counts as not right.
 */
package com.belribex.prettygirls.square.model;

/** A guesser's scored answer (receive_user_score); isRight is "true" when right. */
public class RoomMember {
    private String uid;
    private String isRight;
    private String score;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIsRight() {
        return isRight;
    }

    public void setIsRight(String isRight) {
        this.isRight = isRight;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
