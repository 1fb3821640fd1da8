/*
 * Maps a start_game payload with Gson into the new game's room and game ids and the server time,
 * all as strings.
 */
package com.belribex.prettygirls.square.entity;

import com.google.gson.Gson;

/** A game began (start_game). */
public class StartGameEvent {
    private String roomId;
    private String gameId;
    private String currentTs;

    /** The event of a message's data, or null when the data is empty. */
    public static StartGameEvent parse(String json) {
        // Any RuntimeException from Gson becomes an IllegalArgumentException whose message
        // includes the raw JSON.
        try {
            return new Gson().fromJson(json, StartGameEvent.class);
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

    public String getCurrentTs() {
        return currentTs;
    }

    public void setCurrentTs(String currentTs) {
        this.currentTs = currentTs;
    }
}
