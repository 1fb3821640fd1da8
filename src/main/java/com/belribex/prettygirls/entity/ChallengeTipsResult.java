/*
 * Holds a list of tips, each with an id, content, price and unlock flag, all as strings.
 * setIsUnlock is the only mutator, so a held tip can be marked open in place without fetching the
 * list again.
 */
package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * A challenge's tips; a locked tip is opened with price fish props.
 */
public class ChallengeTipsResult {
    private List<ChallengeTipsBean> data;

    public List<ChallengeTipsBean> getData() {
        return data;
    }

    public static class ChallengeTipsBean {
        private String tipsId;
        private String content;
        private String price;
        private String isUnlock;

        public String getTipsId() {
            return tipsId;
        }

        public String getContent() {
            return content;
        }

        public String getPrice() {
            return price;
        }

        public String getIsUnlock() {
            return isUnlock;
        }

        /**
         * Changes only this object in memory, not any stored record.
         */
        public void setIsUnlock(String isUnlock) {
            this.isUnlock = isUnlock;
        }
    }
}
