/*
 * Maps a skip_think_subject payload with Gson into the room, game and round ids, the play time and
 * the server time, all kept as the strings sent.
 */
package com.belribex.prettygirls.square.entity;

import com.google.gson.Gson;

/** The memorize stage is over (skip_think_subject): the answer stage begins. */
public class SkipThinkEvent {
    private String roomId;
    private String gameId;
    private String roundId;
    /**
     * A string, so it must be parsed before it can be used as a number of seconds.
     */
    private String playTs;
    private String currentTs;

    /** The event of a message's data, or null when the data is empty. */
    public static SkipThinkEvent parse(String json) {
        // Malformed JSON is rethrown as an IllegalArgumentException carrying the raw text.
        try {
            return new Gson().fromJson(json, SkipThinkEvent.class);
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

    public String getPlayTs() {
        return playTs;
    }

    public void setPlayTs(String playTs) {
        this.playTs = playTs;
    }

    public String getCurrentTs() {
        return currentTs;
    }

    public void setCurrentTs(String currentTs) {
        this.currentTs = currentTs;
    }
}
