/*
 * The outer class only namespaces two holders. DressEditInfo is a sale package with ids, images,
 * name, unlock type, current and original prices, a bought flag, a title and its item list.
 * DressUpBean is one categoryId/dressupId pair. DressEditInfo has a constructor that takes every
 * field, while DressUpBean has neither constructor arguments nor setters, so its ids stay null
 * unless its fields are filled directly. All values are strings.
 */
package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * The sale outfits: a package of items sold together.
 */
public class SaleDressInfo {
    public static class DressEditInfo {
        private String packageId;
        private String icon;
        private String preview;
        private String name;
        private String unlockType;
        private String price;
        /**
         * A second price beside price, e.g. "6" and "12". Both must be parsed to compare, because
         * as text "12" sorts before "6".
         */
        private String originPrice;
        /**
         * "1" once bought.
         */
        private String isBuy;
        private String title;
        private List<DressUpBean> dressupJson;

        /**
         * Stores every argument as given, including nulls. The list is kept by reference, so later
         * changes the caller makes to it show through getDressupJson.
         */
        public DressEditInfo(String packageId, String icon, String preview, String name, String unlockType,
                             String price, String originPrice, String isBuy, String title,
                             List<DressUpBean> dressupJson) {
            this.packageId = packageId;
            this.icon = icon;
            this.preview = preview;
            this.name = name;
            this.unlockType = unlockType;
            this.price = price;
            this.originPrice = originPrice;
            this.isBuy = isBuy;
            this.title = title;
            this.dressupJson = dressupJson;
        }

        public String getPackageId() {
            return packageId;
        }

        public String getIcon() {
            return icon;
        }

        public String getPreview() {
            return preview;
        }

        public String getName() {
            return name;
        }

        public String getUnlockType() {
            return unlockType;
        }

        public String getPrice() {
            return price;
        }

        public String getOriginPrice() {
            return originPrice;
        }

        public String getIsBuy() {
            return isBuy;
        }

        public List<DressUpBean> getDressupJson() {
            return dressupJson;
        }
    }

    /**
     * With no setters and no constructor arguments, both ids stay null unless the fields are
     * filled directly.
     */
    public static class DressUpBean {
        private String categoryId;
        private String dressupId;

        public String getCategoryId() {
            return categoryId;
        }

        public String getDressupId() {
            return dressupId;
        }
    }
}
