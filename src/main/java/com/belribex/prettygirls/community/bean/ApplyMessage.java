package com.belribex.prettygirls.community.bean;

/**
 * The answer to a friend request: whom it went to.
 */
public class ApplyMessage {
    /**
     * The user the friend request was sent to.
     */
    private String toUid;

    public String getToUid() {
        return toUid;
    }
}
