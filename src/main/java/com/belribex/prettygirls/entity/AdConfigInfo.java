package com.belribex.prettygirls.entity;

/**
 * One ad slot of AdConfigResult: whether the slot shows an ad, and the ad network's id for it.
 */
public class AdConfigInfo {
    /**
     * isShow is a text flag, not a boolean.
     */
    private String isShow;
    private String adId;

    public String getIsShow() {
        return isShow;
    }

    public String getAdId() {
        return adId;
    }
}
