/*
 * Catalog holder: a list of categories, each with tab icons, new and clear flags, and its items.
 * Each item carries an id, type, layer index, image and its own new flag. All values are strings.
 * The two setIsNew methods are the only mutators, so category and item markers can be changed in
 * place while everything else stays as received.
 */
package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * The dress-up catalog reply: one DataBean per clothes category.
 */
public class DressUpInfo {
    /**
     * Null when the input had no data, so check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String categoryId;
        private String iconUnselected;
        private String iconSelected;
        /**
         * A category-level flag, separate from each item's isNew; changing one leaves the other as
         * it was.
         */
        private String isNew;
        /**
         * "1" when an item of this category can be taken off again.
         */
        private String isClear;
        /**
         * May be null or empty for a category with no items.
         */
        private List<DressupListBean> dressupList;

        public String getCategoryId() {
            return categoryId;
        }

        public String getIconUnselected() {
            return iconUnselected;
        }

        public String getIconSelected() {
            return iconSelected;
        }

        public String getIsNew() {
            return isNew;
        }

        public void setIsNew(String isNew) {
            this.isNew = isNew;
        }

        public String getIsClear() {
            return isClear;
        }

        public List<DressupListBean> getDressupList() {
            return dressupList;
        }

        /**
         * One item: the picture drawn on the model's layer layerIndex.
         */
        public static class DressupListBean {
            private String dressupId;
            private String type;
            /**
             * A string such as "3" that must be parsed to order layers, since comparing as text
             * puts "10" before "2".
             */
            private String layerIndex;
            private String image;
            private String isNew;

            public String getDressupId() {
                return dressupId;
            }

            public String getType() {
                return type;
            }

            public String getLayerIndex() {
                return layerIndex;
            }

            public String getImage() {
                return image;
            }

            public String getIsNew() {
                return isNew;
            }

            /**
             * Changes only this item in memory.
             */
            public void setIsNew(String isNew) {
                this.isNew = isNew;
            }
        }
    }
}
