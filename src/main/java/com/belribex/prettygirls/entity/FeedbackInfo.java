package com.belribex.prettygirls.entity;

/**
 * A feedback message the user writes.
 */
public class FeedbackInfo {
    /**
     * Stored as given. Nothing here trims it or checks it, so empty and null pass through.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
