package com.belribex.prettygirls.bean;

import java.util.List;

/**
 * The reply listing the furniture the user won as rewards; isNew "1" when one was added since
 * the last look.
 */
public class FurnitureResponse {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The same key as in DressupResponse, but the items are FurnitureItem.
         */
        private List<FurnitureItem> dressupList;
        private String isNew;

        public List<FurnitureItem> getDressupList() {
            return dressupList;
        }

        public String getIsNew() {
            return isNew;
        }
    }

    /** One reward item; an empty id is a blank grid cell. */
    public static class FurnitureItem extends DressupInfo {
        private String name;

        /**
         * Pass an empty dressupId to make a blank cell.
         */
        public FurnitureItem(String dressupId, String thumb, String name) {
            super(dressupId, thumb);
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
