/*
 * Maps a get_subject payload with Gson into the round's ids, the server time and a nested
 * SubjectInfo2 that holds what to remember.
 */
package com.belribex.prettygirls.square.entity;

import com.google.gson.Gson;

/** A memory round's subject (get_subject). */
public class SubjectEvent {
    private String roomId;
    private String gameId;
    private String roundId;
    private String currentTs;
    /**
     * Filled from the nested JSON object; it is null when the payload has none, so check it before
     * reading its times or items.
     */
    private SubjectInfo2 subjectInfo;

    /** The event of a message's data, or null when the data is empty. */
    public static SubjectEvent parse(String json) {
        // Rethrows Gson's failures as an IllegalArgumentException with the raw JSON in its
        // message.
        try {
            return new Gson().fromJson(json, SubjectEvent.class);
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

    public String getCurrentTs() {
        return currentTs;
    }

    public void setCurrentTs(String currentTs) {
        this.currentTs = currentTs;
    }

    public SubjectInfo2 getSubjectInfo() {
        return subjectInfo;
    }

    public void setSubjectInfo(SubjectInfo2 subjectInfo) {
        this.subjectInfo = subjectInfo;
    }
}
