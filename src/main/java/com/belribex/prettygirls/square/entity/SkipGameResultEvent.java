/*
 * Maps a skip_game_result payload with Gson into the ids of the ended round and the next one, what
 * happens next, the server time, and the ranking as RankEntry objects of the kind
 * FriendDialog.bind shows.
 */
package com.belribex.prettygirls.square.entity;

import com.google.gson.Gson;
import java.util.List;

/** A round's end (skip_game_result): the next round, or the ranking when the game is over. */
public class SkipGameResultEvent {
    private String roomId;
    private String gameId;
    private String roundId;
    private String nextRoundId;
    /**
     * Kept as the raw string sent; nothing in this class checks its value.
     */
    private String nextAction;
    private String currentTs;
    /**
     * Null when absent; FriendDialog.bind shows the no-rank text when it is given a null entry.
     */
    private List<com.belribex.prettygirls.square.model.RankEntry> rankList;

    /** The event of a message's data, or null when the data is empty. */
    public static SkipGameResultEvent parse(String json) {
        // Malformed JSON surfaces as an IllegalArgumentException carrying the raw text, whatever
        // exception Gson itself threw.
        try {
            return new Gson().fromJson(json, SkipGameResultEvent.class);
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

    public String getNextRoundId() {
        return nextRoundId;
    }

    public void setNextRoundId(String nextRoundId) {
        this.nextRoundId = nextRoundId;
    }

    public String getNextAction() {
        return nextAction;
    }

    public void setNextAction(String nextAction) {
        this.nextAction = nextAction;
    }

    public String getCurrentTs() {
        return currentTs;
    }

    public void setCurrentTs(String currentTs) {
        this.currentTs = currentTs;
    }

    public List<com.belribex.prettygirls.square.model.RankEntry> getRankList() {
        return rankList;
    }

    public void setRankList(List<com.belribex.prettygirls.square.model.RankEntry> rankList) {
        this.rankList = rankList;
    }
}
