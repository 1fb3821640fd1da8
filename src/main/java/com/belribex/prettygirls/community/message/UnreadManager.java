package com.belribex.prettygirls.community.message;

/**
 * TEMP (the friend group owns it): whether community messages wait unread; reading them clears it.
 */
public class UnreadManager {
    private static final UnreadManager INSTANCE = new UnreadManager();
    private boolean unread;

    public static UnreadManager getInstance() {
        return INSTANCE;
    }

    public boolean hasUnread() {
        return unread;
    }

    /** The messages were read; callback (may be null) runs after. */
    public void update(Runnable callback) {
        unread = false;
        if (callback != null) {
            callback.run();
        }
    }
}
