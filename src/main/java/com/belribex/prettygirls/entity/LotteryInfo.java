package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * The lottery: draw offers on sale, the user's stored draws with their tip, and the prizes of a draw.
 */
public class LotteryInfo {
    /**
     * Any of the three may be null, depending on which request produced the reply.
     */
    private List<ProductInfo> productList;
    private LotteryDetail lotteryDetail;
    private List<Prize> prizeList;

    public List<ProductInfo> getProductList() {
        return productList;
    }

    public LotteryDetail getLotteryDetail() {
        return lotteryDetail;
    }

    /**
     * What a draw won (draw replies only).
     */
    public List<Prize> getPrizeList() {
        return prizeList;
    }

    /**
     * A pack of draws on sale.
     */
    public static class ProductInfo {
        private String productId;
        private String name;
        private String price;

        public String getProductId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }

    /**
     * The draws the user holds and the badge text ("免费" = free draw, "" = none).
     */
    public static class LotteryDetail {
        /**
         * Unlike the other counts this is an int, so it reads 0 when never set rather than null.
         */
        private int lotteryNum;
        private String tip;

        public int getLotteryNum() {
            return lotteryNum;
        }

        public String getTip() {
            return tip;
        }
    }

    /**
     * A won dress-up item.
     */
    public static class Prize {
        private String name;
        private String thumb;

        public String getName() {
            return name;
        }

        public String getThumb() {
            return thumb;
        }
    }
}
