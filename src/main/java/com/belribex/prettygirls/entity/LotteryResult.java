package com.belribex.prettygirls.entity;

/**
 * Reply of the lottery requests (offers and draw): code "0" with data, or another code with msg.
 */
public class LotteryResult {
    /**
     * Read data only once code equals "0". On any other code data may be null and msg holds the
     * reason.
     */
    private String code;
    private String msg;
    private LotteryInfo data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LotteryInfo getData() {
        return data;
    }
}
