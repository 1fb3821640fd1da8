/*
 * Maps one send_dressup_result payload with Gson: parse turns the JSON into this object, and the
 * getters and setters expose its fields, which keep scores and flags as the strings sent.
 */
package com.belribex.prettygirls.square.entity;

import com.google.gson.Gson;
import java.util.List;

/** One player's scored outfit in a memory round (send_dressup_result). */
public class DressupScore {
    private String uid;
    /**
     * A string, so callers must parse it before comparing scores as numbers.
     */
    private String totalScore;
    private String scoreDetail;
    /**
     * The outfit's dressup ids in the order the JSON lists them; null when the field is absent.
     */
    private List<String> dressupIdList;
    private String isFirst;
    private String roomId;
    private String gameId;
    private String roundId;

    /** The event of a message's data, or null when the data is empty. */
    public static DressupScore parse(String json) {
        // A new Gson is built on each call; any RuntimeException it throws on malformed JSON is
        // rethrown as an IllegalArgumentException carrying the raw JSON in its message.
        try {
            return new Gson().fromJson(json, DressupScore.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Illegal JSON: " + json);
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public List<String> getDressupIdList() {
        return dressupIdList;
    }

    public void setDressupIdList(List<String> dressupIdList) {
        this.dressupIdList = dressupIdList;
    }

    public String getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(String isFirst) {
        this.isFirst = isFirst;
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
}
