/*
 * Holds configuration values such as URLs, a version string, a timestamp and small nested objects
 * with ids or show flags. Most flags are Strings, so absent values are null and comparisons need
 * equals. appCheck is the only primitive boolean.
 */
package com.belribex.prettygirls.entity;

public class ConfigInfo {
    private String helpUrl;
    private String shareUrl;
    private String latestAppVer;// 最新版本信息
    /**
     * As a primitive, this is false when never set, unlike the other fields, which stay null.
     */
    private boolean appCheck;

    private String nowTs;
    private FeaturedNew featuredNew;
    private PackageNew packageNew;// 礼包new
    /**
     * Kept as text rather than a boolean, so callers must compare its value with equals and handle
     * null.
     */
    private String signinEnable;// 是否显示签到按钮
    private String challengeEnable;// 是否显示挑战按钮
    private LotteryInfo lotteryInfo;
    private ActivityInfo activityInfo;

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getLatestAppVer() {
        return latestAppVer;
    }

    public void setLatestAppVer(String latestAppVer) {
        this.latestAppVer = latestAppVer;
    }

    public boolean isAppCheck() {
        return appCheck;
    }

    public void setAppCheck(boolean appCheck) {
        this.appCheck = appCheck;
    }

    public String getNowTs() {
        return nowTs;
    }

    public void setNowTs(String nowTs) {
        this.nowTs = nowTs;
    }

    public FeaturedNew getFeaturedNew() {
        return featuredNew;
    }

    public void setFeaturedNew(FeaturedNew featuredNew) {
        this.featuredNew = featuredNew;
    }

    public PackageNew getPackageNew() {
        return packageNew;
    }

    public void setPackageNew(PackageNew packageNew) {
        this.packageNew = packageNew;
    }

    public String getSigninEnable() {
        return signinEnable;
    }

    public void setSigninEnable(String signinEnable) {
        this.signinEnable = signinEnable;
    }

    public String getChallengeEnable() {
        return challengeEnable;
    }

    public void setChallengeEnable(String challengeEnable) {
        this.challengeEnable = challengeEnable;
    }

    public LotteryInfo getLotteryInfo() {
        return lotteryInfo;
    }

    public void setLotteryInfo(LotteryInfo lotteryInfo) {
        this.lotteryInfo = lotteryInfo;
    }

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    /**
     * Like the other nested types here, this is non-static, so creating it requires an enclosing
     * ConfigInfo instance.
     */
    public class FeaturedNew {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Same shape as FeaturedNew: a single id string with no checks.
     */
    public class PackageNew {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * LotteryInfo and ActivityInfo share one shape, a single isShow string that is null when
     * unset.
     */
    public class LotteryInfo {
        private String isShow;

        public String getIsShow() {
            return isShow;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }
    }

    public class ActivityInfo {
        private String isShow;

        public String getIsShow() {
            return isShow;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }
    }
}
