package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * Reply of getUnlockDressupList: the packages the user has unlocked.
 */
public class UserUnlockResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Entries are UserUnlockBean, unlike the prize list's UserCenterItemBean.
         */
        private List<UserUnlockBean> dressupList;
        /**
         * "1" when something was unlocked since the user last looked.
         */
        private String isNew;

        public List<UserUnlockBean> getDressupList() {
            return dressupList;
        }

        public String getIsNew() {
            return isNew;
        }
    }
}
