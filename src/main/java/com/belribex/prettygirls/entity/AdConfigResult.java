/*
 * Holds a nested ad configuration: a code string and a data object whose AdConfig keeps one
 * AdConfigInfo per placement plus a single URL string. Nothing here checks or defaults values, so
 * every getter returns null until its setter has been called. Reading a placement takes a null
 * check at each level: getData(), then getAdConfig(), then the placement getter.
 */
package com.belribex.prettygirls.entity;

public class AdConfigResult {
    /**
     * The code is a String, so it has to be compared with equals; == checks identity and can fail
     * even when the text matches.
     */
    private String code;

    private AdConfigData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public AdConfigData getData() {
        return data;
    }

    public void setData(AdConfigData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so it can only be created through an outer instance, as in
     * result.new AdConfigData(). Each instance keeps a hidden reference to that AdConfigResult.
     */
    public class AdConfigData {
        private AdConfig adConfig;

        public AdConfig getAdConfig() {
            return adConfig;
        }

        public void setAdConfig(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        /**
         * Nested two levels deep, so creating one needs an AdConfigData instance, which in turn
         * needs an AdConfigResult.
         */
        public class AdConfig {
            private AdConfigInfo gifBox;
            private AdConfigInfo homeBanner;
            private AdConfigInfo homeGallery;
            private AdConfigInfo launch;
            private AdConfigInfo quitApp;
            private AdConfigInfo quitPicEdit;
            /**
             * The only field in AdConfig that is a plain String rather than an AdConfigInfo.
             */
            private String tjUrl;
            private AdConfigInfo setting;

            /**
             * These fields sit apart from the placements above but work the same way. There is no
             * fallback between fields, so a null banner is never replaced by homeBanner.
             */
            private AdConfigInfo interstitial;
            private AdConfigInfo banner;

            public AdConfigInfo getGifBox() {
                return gifBox;
            }

            public void setGifBox(AdConfigInfo gifBox) {
                this.gifBox = gifBox;
            }

            public AdConfigInfo getHomeBanner() {
                return homeBanner;
            }

            public void setHomeBanner(AdConfigInfo homeBanner) {
                this.homeBanner = homeBanner;
            }

            public AdConfigInfo getHomeGallery() {
                return homeGallery;
            }

            public void setHomeGallery(AdConfigInfo homeGallery) {
                this.homeGallery = homeGallery;
            }

            public AdConfigInfo getLaunch() {
                return launch;
            }

            public void setLaunch(AdConfigInfo launch) {
                this.launch = launch;
            }

            public AdConfigInfo getQuitApp() {
                return quitApp;
            }

            public void setQuitApp(AdConfigInfo quitApp) {
                this.quitApp = quitApp;
            }

            public AdConfigInfo getQuitPicEdit() {
                return quitPicEdit;
            }

            public void setQuitPicEdit(AdConfigInfo quitPicEdit) {
                this.quitPicEdit = quitPicEdit;
            }

            public String getTjUrl() {
                return tjUrl;
            }

            public void setTjUrl(String tjUrl) {
                this.tjUrl = tjUrl;
            }

            public AdConfigInfo getSetting() {
                return setting;
            }

            public void setSetting(AdConfigInfo setting) {
                this.setting = setting;
            }

            public AdConfigInfo getInterstitial() {
                return interstitial;
            }

            public void setInterstitial(AdConfigInfo interstitial) {
                this.interstitial = interstitial;
            }

            public AdConfigInfo getBanner() {
                return banner;
            }

            public void setBanner(AdConfigInfo banner) {
                this.banner = banner;
            }
        }

    }


}
