package com.belribex.prettygirls.auction.model;

import java.io.Serializable;

/**
 * The running auction: its art, its dates (seconds), its stage (0-1 before bidding, 2 bidding,
 * 3-4 results) with the seconds to the next stage, and its event text and picture.
 */
public class AuctionInfo implements Serializable {
    private String bgImg;
    private String preview;
    private String topImg;
    /**
     * Start and end are in seconds; multiply by 1000 for a millisecond clock, e.g. 1000 s is
     * 1,000,000 ms.
     */
    private long hdStartTs;
    private long hdEndTs;
    private int curStage;
    /**
     * Counted from when the reply was built, not from when it is read.
     */
    private long nextStageRemainTime;
    private String hdText;
    private String hdImg;

    public String getBgImg() {
        return bgImg;
    }

    public String getPreview() {
        return preview;
    }

    public String getTopImg() {
        return topImg;
    }

    public long getHdStartTs() {
        return hdStartTs;
    }

    public long getHdEndTs() {
        return hdEndTs;
    }

    public int getCurStage() {
        return curStage;
    }

    public long getNextStageRemainTime() {
        return nextStageRemainTime;
    }

    public String getHdText() {
        return hdText;
    }

    public String getHdImg() {
        return hdImg;
    }
}
