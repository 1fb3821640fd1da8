package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * The dress-up catalog reply: one DataBean per clothes category.
 */
public class DressUpInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String categoryId;

        public String getCategoryId() {
            return categoryId;
        }
    }
}
