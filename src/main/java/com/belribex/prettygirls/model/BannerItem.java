package com.belribex.prettygirls.model;

/**
 * A shop banner: its picture and where a tap leads (jumpType, jumpContent); jump type "10" buys
 * its product with money and "18" with diamonds.
 */
public class BannerItem extends ProductItem {
    /**
     * A banner also has every ProductItem field, such as the product id and price.
     */
    private String bannerId;
    private String jumpType;
    private String jumpContent;

    public String getBannerId() {
        return bannerId;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getJumpContent() {
        return jumpContent;
    }
}
