/*
 * Holder for the fish-prop reply: data pairs the fish products on sale with propsDetail, whose
 * propsNum is the user's own count. Counts and prices are strings, so they must be parsed before
 * any arithmetic or comparison; as text, "10" sorts before "5".
 */
package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * The user's fish props and the fish products on sale.
 */
public class FishProResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FishProBean> productList;
        /**
         * The user's own count lives here, apart from each product's propsNum, which gives the
         * size of that product.
         */
        private PropsDetail propsDetail;

        public List<FishProBean> getProductList() {
            return productList;
        }

        public PropsDetail getPropsDetail() {
            return propsDetail;
        }
    }

    /**
     * A product of propsNum fish for price.
     */
    public static class FishProBean {
        private String productId;
        private String name;
        private String price;
        private String propsNum;

        public String getProductId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getPropsNum() {
            return propsNum;
        }
    }

    /**
     * Holds only the user's count; null if the reply lacks it.
     */
    public static class PropsDetail {
        private String propsNum;

        public String getPropsNum() {
            return propsNum;
        }
    }
}
