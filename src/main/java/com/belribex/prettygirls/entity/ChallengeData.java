package com.belribex.prettygirls.entity;

import java.util.List;

/**
 * Reply of getChallengeInfo: the current challenge.
 */
public class ChallengeData {
    /**
     * Null when the reply carries no challenge. Nothing here supplies a default.
     */
    private ChallengeDataInfo data;

    public ChallengeDataInfo getData() {
        return data;
    }

    /**
     * A challenge: its id, texts, pictures, the outfits it awards, and the category and package
     * (sold for price) the editor offers while it is played.
     */
    public static class ChallengeDataInfo {
        private String challengeId;
        private String name;
        private String desc;
        private String preview;
        /**
         * Prizes use the same bean as UserPrizeResult's dressupList, so a won outfit and a listed
         * prize have one shape.
         */
        private List<UserCenterItemBean> prizeList;
        private String title;
        private String tipImage;
        private String categoryId;
        private String packageId;
        private String packageCover;
        private String packageName;
        /**
         * The price is text like every other field here. Parse it before any arithmetic or
         * comparison.
         */
        private String packagePrice;
        /**
         * Fish props a share of the challenge earns.
         */
        private String sharePropsNum;

        public String getChallengeId() {
            return challengeId;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getPreview() {
            return preview;
        }

        public List<UserCenterItemBean> getPrizeList() {
            return prizeList;
        }

        public String getTitle() {
            return title;
        }

        public String getTipImage() {
            return tipImage;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getPackageId() {
            return packageId;
        }

        public String getPackageCover() {
            return packageCover;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPackagePrice() {
            return packagePrice;
        }

        /**
         * A count kept as a string. Parse it before adding it to the user's props.
         */
        public String getSharePropsNum() {
            return sharePropsNum;
        }
    }
}
