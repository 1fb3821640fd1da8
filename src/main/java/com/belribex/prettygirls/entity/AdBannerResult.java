package com.belribex.prettygirls.entity;

/**
 * Reply of getBanner.php: the material shop's banner, if one is running.
 */
public class AdBannerResult {
    /**
     * data, and the banner inside it, can be absent when no banner is running, so check both for
     * null.
     */
    private AdBannerData data;

    public AdBannerData getData() {
        return data;
    }

    public static class AdBannerData {
        private AdBanner banner;

        public AdBanner getBanner() {
            return banner;
        }
    }

    /**
     * One banner: its image and where a tap leads (jumpType 1-7, see MatterShopActivity).
     */
    public static class AdBanner {
        private String bannerId;
        private String image;
        /**
         * jumpType arrives as text, for example "3", not as a number.
         */
        private String jumpType;
        private String jumpContent;

        public String getBannerId() {
            return bannerId;
        }

        public String getImage() {
            return image;
        }

        public String getJumpType() {
            return jumpType;
        }

        public String getJumpContent() {
            return jumpContent;
        }
    }
}
