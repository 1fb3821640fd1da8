package com.belribex.im.message;

/**
 * A connection event handed to ConnectionManager.ConnectionListener; count is the reconnect
 * attempt (1, 2, ...) while the link is being restored and 0 on a first connect.
 */
public class ImMessage {
    public int count;

    /**
     * Stored as given; nothing here checks that count is not negative.
     */
    public ImMessage(int count) {
        this.count = count;
    }
}
