package com.belribex.prettygirls.community.model;

import java.util.List;

/**
 * A ranking (popularity or likes, of a week): my own place and the ranked users.
 */
public class RankPageData {
    private CurrentRankInfo currentRankInfo;
    private List<RankItem> rankList;

    public CurrentRankInfo getCurrentRankInfo() {
        return currentRankInfo;
    }

    public List<RankItem> getRankList() {
        return rankList;
    }

    /** My place: inRank "1" when I am ranked, then rank is my place. */
    public static class CurrentRankInfo {
        private String rank;
        private String avatar;
        private String userName;
        private long num;
        private String inRank;

        public String getRank() {
            return rank;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserName() {
            return userName;
        }

        public long getNum() {
            return num;
        }

        public String getInRank() {
            return inRank;
        }
    }

    /** A ranked user and their count (popularity or likes). */
    public static class RankItem {
        private String uid;
        private String rank;
        private String avatar;
        private String userName;
        private long num;

        public String getUid() {
            return uid;
        }

        public String getRank() {
            return rank;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserName() {
            return userName;
        }

        public long getNum() {
            return num;
        }
    }
}
