/*
 * Decodes a reveal event from JSON. It holds the right-answer count, the right option, a publish
 * time, the chooser's uid, name and score, and a list of dress-up ids. parse holds the only logic,
 * and the getters and setters pass the fields through unchanged.
 */
package com.belribex.prettygirls.square.model;

import com.google.gson.Gson;
import java.util.List;

/** A telepathy round's reveal (receive_publish_answer). */
public class PublishInfo {
    /**
     * Every scalar stays a string, count and score fields included. Comparing or summing them
     * needs an explicit parse by the caller.
     */
    private String rightAnswerNum;
    private String rightOption;
    private String publishTs;
    private String selectSubjectUid;
    private String selectSubjectUserName;
    private String selectSubjectUserScore;
    /**
     * This list is left null, not empty, when its key is absent from the JSON.
     */
    private List<String> dressupIdList;

    /** The event of a message's data, or null when the data is empty. */
    public static PublishInfo parse(String json) {
        try {
            // Malformed input comes back as an IllegalArgumentException holding the raw JSON, not
            // as a Gson exception type.
            return new Gson().fromJson(json, PublishInfo.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Illegal JSON: " + json);
        }
    }

    public String getRightAnswerNum() {
        return rightAnswerNum;
    }

    public void setRightAnswerNum(String rightAnswerNum) {
        this.rightAnswerNum = rightAnswerNum;
    }

    public String getRightOption() {
        return rightOption;
    }

    public void setRightOption(String rightOption) {
        this.rightOption = rightOption;
    }

    public String getPublishTs() {
        return publishTs;
    }

    public void setPublishTs(String publishTs) {
        this.publishTs = publishTs;
    }

    public String getSelectSubjectUid() {
        return selectSubjectUid;
    }

    public void setSelectSubjectUid(String selectSubjectUid) {
        this.selectSubjectUid = selectSubjectUid;
    }

    public String getSelectSubjectUserName() {
        return selectSubjectUserName;
    }

    public void setSelectSubjectUserName(String selectSubjectUserName) {
        this.selectSubjectUserName = selectSubjectUserName;
    }

    public String getSelectSubjectUserScore() {
        return selectSubjectUserScore;
    }

    public void setSelectSubjectUserScore(String selectSubjectUserScore) {
        this.selectSubjectUserScore = selectSubjectUserScore;
    }

    public List<String> getDressupIdList() {
        return dressupIdList;
    }

    public void setDressupIdList(List<String> dressupIdList) {
        this.dressupIdList = dressupIdList;
    }
}
