/*
 * Mutable holder whose five fields are all strings, each with a plain getter and setter; nothing
 * is checked or converted, so a null or empty value passes through unchanged.
 */
package com.belribex.prettygirls.bean;

/** A reward of a claimed square task: what it is and how many. */
public class Dressup {
    private String rewardId;
    private String thumb;
    private String dressupResType;
    /**
     * The count is text, not a number; a caller doing arithmetic on it must parse it and handle a
     * non-numeric value.
     */
    private String rewardNum;
    private String labelId;

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDressupResType() {
        return dressupResType;
    }

    public void setDressupResType(String dressupResType) {
        this.dressupResType = dressupResType;
    }

    public String getRewardNum() {
        return rewardNum;
    }

    public void setRewardNum(String rewardNum) {
        this.rewardNum = rewardNum;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }
}
