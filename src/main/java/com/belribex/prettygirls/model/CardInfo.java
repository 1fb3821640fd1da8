package com.belribex.prettygirls.model;

/**
 * The home-screen widget's cards.
 */
public class CardInfo {
    /** One widget card the user can pick. */
    public static class CardItem {
        private String cardId;
        private String name;

        /**
         * Both values are set only here; the item has no setters.
         */
        public CardItem(String cardId, String name) {
            this.cardId = cardId;
            this.name = name;
        }

        public String getCardId() {
            return cardId;
        }

        public String getName() {
            return name;
        }
    }
}
