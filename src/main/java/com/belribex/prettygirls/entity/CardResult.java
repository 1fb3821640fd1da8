package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * Reply holding the card seats (promotion cards) of the home, store and lottery screens (see StaticAppVar).
 */
public class CardResult {
    /**
     * The reply status, kept as text exactly as the server sends it.
     */
    private String code;
    private CardData data;

    public String getCode() {
        return code;
    }

    public CardData getData() {
        return data;
    }

    /**
     * One list of card seats per screen. Nothing here assigns them, so a screen the reply leaves
     * out reads as null, not as an empty list.
     */
    public static class CardData {
        private List<CardSeatData> home;
        private List<CardSeatData> store;
        private List<CardSeatData> lottery;

        public List<CardSeatData> getHome() {
            return home;
        }

        public List<CardSeatData> getStore() {
            return store;
        }

        public List<CardSeatData> getLottery() {
            return lottery;
        }
    }

    /** One card seat: its image and where a tap leads (jumpType/jumpContent, as AdBannerResult.AdBanner). */
    public static class CardSeatData {
        private String seatId;
        private String image;
        /**
         * jumpType decides how jumpContent is read. Both are plain strings and either may be null.
         */
        private String jumpType;
        private String jumpContent;

        public String getSeatId() {
            return seatId;
        }

        public String getImage() {
            return image;
        }

        public String getJumpType() {
            return jumpType;
        }

        public String getJumpContent() {
            return jumpContent;
        }
    }
}
