/*
 * The outer class only namespaces ClothesDressupJsonDataInfo, one categoryId/dressupId pair of a
 * saved outfit. downloaded is transient, so Gson and Java serialization skip it: it starts false
 * on every object and never appears in JSON that is written or read.
 */
package com.belribex.prettygirls.entity;

/**
 * A saved outfit, as the JSON list [{categoryId, dressupId}].
 */
public class ClothesDressupInfo {
    public static class ClothesDressupJsonDataInfo {
        private String categoryId;
        private String dressupId;
        private transient boolean downloaded;

        /**
         * Sets only the two ids; downloaded stays false until setDownloaded is called.
         */
        public ClothesDressupJsonDataInfo(String categoryId, String dressupId) {
            this.categoryId = categoryId;
            this.dressupId = dressupId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getDressupId() {
            return dressupId;
        }

        public boolean isDownloaded() {
            return downloaded;
        }

        public void setDownloaded(boolean downloaded) {
            this.downloaded = downloaded;
        }
    }
}
