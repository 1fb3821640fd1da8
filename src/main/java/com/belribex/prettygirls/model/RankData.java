package com.belribex.prettygirls.model;

/** The dress-up catalogue as the game rooms use it: one RankItem per item of every category. */
public class RankData {
    /** A catalogue item: its category, id, layer type and order, and its image. */
    public static class RankItem {
        public String categoryId;
        public String dressupId;
        public String type;
        /**
         * The order is kept as a string; parse it before sorting, or "10" sorts ahead of "9".
         */
        public String layerIndex;
        public String image;

        /**
         * The fields stay public and mutable after construction.
         */
        public RankItem(String categoryId, String dressupId, String type, String layerIndex, String image) {
            this.categoryId = categoryId;
            this.dressupId = dressupId;
            this.type = type;
            this.layerIndex = layerIndex;
            this.image = image;
        }
    }
}
