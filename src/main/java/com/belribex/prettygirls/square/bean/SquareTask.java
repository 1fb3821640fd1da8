/*
 * Holds one square task entirely as strings; SquareDialog reads these fields to decide what each
 * task's claim button says and whether it is enabled.
 */
package com.belribex.prettygirls.square.bean;

/** A square task: progress, whether its reward was taken, and the reward. */
public class SquareTask {
    private String taskId;
    private String title;
    /**
     * SquareDialog parses currentNum and totalNum as ints and treats null or non-numeric text as
     * 0.
     */
    private String currentNum;
    private String totalNum;
    /**
     * Only the exact value "1" means the reward was taken; any other value, null included, counts
     * as not taken.
     */
    private String isGet;
    /**
     * The exact value "1" makes an untaken reward claimable even before currentNum reaches
     * totalNum.
     */
    private String rewardType;
    private String thumb;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCurrentNum() {
        return currentNum;
    }

    public void setCurrentNum(String currentNum) {
        this.currentNum = currentNum;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getIsGet() {
        return isGet;
    }

    public void setIsGet(String isGet) {
        this.isGet = isGet;
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
