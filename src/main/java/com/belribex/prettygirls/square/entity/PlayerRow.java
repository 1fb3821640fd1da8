/*
 * Holds one player's row of a memory round's result: identity, avatar, whether an outfit was
 * handed in, its dressup ids and its score. It only stores values through getters and setters.
 */
package com.belribex.prettygirls.square.entity;

import java.util.List;

/** A row of the memory round's result grid: a player, whether they handed in, and their score. */
public class PlayerRow {
    private String uid;
    private String userName;
    private String avatar;
    /**
     * Unlike the string flags, this is a primitive boolean, so a row where it was never set reads
     * as not handed in.
     */
    private boolean complete;
    private List<String> dressupIdList;
    private String totalScore;
    /**
     * A string flag, unlike complete; SkipDressupEvent.UserScore likewise marks the best player
     * with "1".
     */
    private String isMvp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public List<String> getDressupIdList() {
        return dressupIdList;
    }

    public void setDressupIdList(List<String> dressupIdList) {
        this.dressupIdList = dressupIdList;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getIsMvp() {
        return isMvp;
    }

    public void setIsMvp(String isMvp) {
        this.isMvp = isMvp;
    }
}
