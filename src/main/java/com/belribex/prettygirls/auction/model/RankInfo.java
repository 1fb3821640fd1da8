package com.belribex.prettygirls.auction.model;

import java.util.List;

/**
 * The auction's result for the user (avatar, place, reward 0 none / 1 to claim / 2 claimed) and
 * the top bidders.
 */
public class RankInfo {
    private String avatar;
    private int rewardStatus;
    /**
     * Text, shown as it stands.
     */
    private String ranking;
    /**
     * Null when the reply has no list; TopListFragment shows its empty text for null or empty.
     */
    private List<TopItem> topList;

    public String getAvatar() {
        return avatar;
    }

    public int getRewardStatus() {
        return rewardStatus;
    }

    public String getRanking() {
        return ranking;
    }

    public List<TopItem> getTopList() {
        return topList;
    }

    /** One bidder on the top list. */
    public static class TopItem {
        /**
         * All four are text and feed the "NO.n name diamonds" row as they are.
         */
        private String ranking;
        private String name;
        private String avatar;
        private String diamond;

        public String getRanking() {
            return ranking;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDiamond() {
            return diamond;
        }
    }
}
