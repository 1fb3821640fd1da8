package com.belribex.prettygirls.bean;

import java.util.List;

/**
 * The reply listing the user's unlocked furniture packages; isNew "1" when one was added since
 * the last look.
 */
public class DressupResponse {
    /**
     * The status code is text.
     */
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
         * Null when the reply has no list.
         */
        private List<DressupItem> dressupList;
        /**
         * Only "1" means something was added.
         */
        private String isNew;

        public List<DressupItem> getDressupList() {
            return dressupList;
        }

        public String getIsNew() {
            return isNew;
        }
    }
}
