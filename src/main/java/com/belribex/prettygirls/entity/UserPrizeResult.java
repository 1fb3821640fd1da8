package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * Reply of getRewardDressupList: the outfits the user has won.
 */
public class UserPrizeResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null when the reply has no list. The entries use the bean ChallengeData uses for prizes.
         */
        private List<UserCenterItemBean> dressupList;
        /**
         * "1" when a reward arrived since the user last looked.
         */
        private String isNew;

        public List<UserCenterItemBean> getDressupList() {
            return dressupList;
        }

        public String getIsNew() {
            return isNew;
        }
    }
}
