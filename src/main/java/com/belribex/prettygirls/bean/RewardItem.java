/*
 * Plain holder of one reward's id, picture, dress-up resource type, number and label, all kept as
 * strings. It is Serializable because RewardDialog puts its list of these into the saved-instance
 * Bundle and reads it back after recreation.
 */
package com.belribex.prettygirls.bean;

/** A reward as the reward dialog shows it. */
public class RewardItem implements java.io.Serializable {
    private String rewardId;
    private String thumb;
    private String dressupResType;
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

    /** The same number under the spelling the square's caller uses. */
    public void setRewardNuml(String rewardNum) {
        // Writes the same field as setRewardNum, so whichever setter runs last decides what
        // getRewardNum returns.
        this.rewardNum = rewardNum;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }
}
