package com.belribex.prettygirls.square.recovery.entity;

/** A quit kept for later: sent when the link returns, instead of reconnecting to the game. */
public class ExitRequest {
    /**
     * Defaults to false until set.
     */
    private boolean cancelReconnect;
    /**
     * Null until set.
     */
    private String exitTopic;

    public boolean getCancelReconnect() {
        return cancelReconnect;
    }

    public void setCancelReconnect(boolean cancelReconnect) {
        this.cancelReconnect = cancelReconnect;
    }

    public String getExitTopic() {
        return exitTopic;
    }

    public void setExitTopic(String exitTopic) {
        this.exitTopic = exitTopic;
    }
}
