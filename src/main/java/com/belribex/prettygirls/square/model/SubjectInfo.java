/*
 * Decodes a subject-choice event from JSON. It holds room, game and round ids, the selectUid, a
 * think time, the changeNum count and the subject list. parse is the only logic.
 */
package com.belribex.prettygirls.square.model;

import com.google.gson.Gson;
import java.util.List;

/** A telepathy round's subject choice (get_subject): the chooser, the think time and the subjects; changeNum counts the batches left. */
public class SubjectInfo {
    private String roomId;
    private String gameId;
    private String roundId;
    private String selectUid;
    /**
     * thinkTs stays a string, so convert it before using it as a time or duration.
     */
    private String thinkTs;
    /**
     * This is an int, unlike the string fields around it. An absent key leaves it at 0, and a
     * non-integer JSON value makes parse fail.
     */
    private int changeNum;
    /**
     * This list is null, not empty, when its key is missing.
     */
    private List<SubjectItem> subjectList;

    /** The event of a message's data, or null when the data is empty. */
    public static SubjectInfo parse(String json) {
        try {
            // Gson errors become an IllegalArgumentException with the raw JSON in its message.
            return new Gson().fromJson(json, SubjectInfo.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Illegal JSON: " + json);
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getRoundId() {
        return roundId;
    }

    public void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    public String getSelectUid() {
        return selectUid;
    }

    public void setSelectUid(String selectUid) {
        this.selectUid = selectUid;
    }

    public String getThinkTs() {
        return thinkTs;
    }

    public void setThinkTs(String thinkTs) {
        this.thinkTs = thinkTs;
    }

    public int getChangeNum() {
        return changeNum;
    }

    public void setChangeNum(int changeNum) {
        this.changeNum = changeNum;
    }

    public List<SubjectItem> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<SubjectItem> subjectList) {
        this.subjectList = subjectList;
    }
}
