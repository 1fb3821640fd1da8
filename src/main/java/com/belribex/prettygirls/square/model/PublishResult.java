/*
 * Decodes a round-end event from JSON. It holds the next action, the current game and round ids,
 * and a ranking list of RankEntry, each of which carries its own friend list.
 */
package com.belribex.prettygirls.square.model;

import com.google.gson.Gson;
import java.util.List;

/** A telepathy round's end (skip_publish_result): the ranking when the game is over. */
public class PublishResult {
    private String nextAction;
    private String currentGameId;
    private String currentRoundId;
    /**
     * This list is null when its key is absent. Gson builds each RankEntry and its nested
     * FriendInfo list from the same JSON in one pass.
     */
    private List<RankEntry> rankList;

    /** The event of a message's data, or null when the data is empty. */
    public static PublishResult parse(String json) {
        try {
            // Decoding failures come back as an IllegalArgumentException with the input text in
            // its message.
            return new Gson().fromJson(json, PublishResult.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Illegal JSON: " + json);
        }
    }

    public String getNextAction() {
        return nextAction;
    }

    public void setNextAction(String nextAction) {
        this.nextAction = nextAction;
    }

    public String getCurrentGameId() {
        return currentGameId;
    }

    public void setCurrentGameId(String currentGameId) {
        this.currentGameId = currentGameId;
    }

    public String getCurrentRoundId() {
        return currentRoundId;
    }

    public void setCurrentRoundId(String currentRoundId) {
        this.currentRoundId = currentRoundId;
    }

    public List<RankEntry> getRankList() {
        return rankList;
    }

    public void setRankList(List<RankEntry> rankList) {
        this.rankList = rankList;
    }
}
