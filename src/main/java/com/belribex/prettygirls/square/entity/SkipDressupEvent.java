/*
 * Maps a skip_dressup payload with Gson into the round's ids, the server time and one UserScore
 * per player. Neither class has setters, so only Gson fills the fields.
 */
package com.belribex.prettygirls.square.entity;

import com.google.gson.Gson;

import java.util.List;

/** The answer time of a memory round is over (skip_dressup): every player's score. */
public class SkipDressupEvent {
    private String roomId;
    private String gameId;
    private String roundId;
    private String currentTs;
    /**
     * Null when the payload has no userScoreList, so callers must check it before iterating.
     */
    private List<UserScore> userScoreList;

    /** A player's score in the round; isMvp "1" marks the best. */
    public static class UserScore {
        private String uid;
        private String score;
        private List<String> dressupIdList;
        private String scoreDetail;
        private String isMvp;

        public String getUid() {
            return uid;
        }

        public String getScore() {
            return score;
        }

        public List<String> getDressupIdList() {
            return dressupIdList;
        }

        public String getScoreDetail() {
            return scoreDetail;
        }

        public String getIsMvp() {
            return isMvp;
        }
    }

    /**
     * Gson returns null for empty input; malformed JSON is rethrown as an IllegalArgumentException
     * carrying the raw text.
     */
    public static SkipDressupEvent parse(String json) {
        try {
            return new Gson().fromJson(json, SkipDressupEvent.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Illegal JSON: " + json);
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getRoundId() {
        return roundId;
    }

    public String getCurrentTs() {
        return currentTs;
    }

    public List<UserScore> getUserScoreList() {
        return userScoreList;
    }
}
