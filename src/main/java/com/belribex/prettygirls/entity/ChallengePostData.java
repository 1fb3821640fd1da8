/*
 * Holder for a challenge-submission reply: a code, then in data the isSuccess flag and the prizes,
 * each carried only as a thumb string. All values are strings read through getters; nested objects
 * or lists missing from the input stay null.
 */
package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * The reply to a challenge submission: passed or not, and the prizes won.
 */
public class ChallengePostData {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A string flag, not a boolean, so callers compare its text.
         */
        private String isSuccess;
        private List<ChallengePostListBean> prizeList;

        public String getIsSuccess() {
            return isSuccess;
        }

        public List<ChallengePostListBean> getPrizeList() {
            return prizeList;
        }
    }

    public static class ChallengePostListBean {
        private String thumb;

        public String getThumb() {
            return thumb;
        }
    }
}
