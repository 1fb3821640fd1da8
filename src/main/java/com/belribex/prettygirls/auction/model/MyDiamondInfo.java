package com.belribex.prettygirls.auction.model;

/**
 * The diamonds the user has bid in this auction, and the average bid.
 */
public class MyDiamondInfo {
    /**
     * Both values are text as the server sends them; parse them before any arithmetic.
     */
    private String myDiamond;
    private String avgDiamond;

    public String getMyDiamond() {
        return myDiamond;
    }

    public String getAvgDiamond() {
        return avgDiamond;
    }
}
