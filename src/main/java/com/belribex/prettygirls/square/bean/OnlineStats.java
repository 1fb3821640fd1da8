/*
 * Holds the player counts of the two square games, set and read as plain strings with no parsing
 * or checks.
 */
package com.belribex.prettygirls.square.bean;

/** How many players are in each square game. */
public class OnlineStats {
    /**
     * Kept as a string, so a count is shown exactly as sent.
     */
    private String telepathyOnlineUser;
    private String memoryChestOnlineUser;

    public String getTelepathyOnlineUser() {
        return telepathyOnlineUser;
    }

    public void setTelepathyOnlineUser(String telepathyOnlineUser) {
        this.telepathyOnlineUser = telepathyOnlineUser;
    }

    public String getMemoryChestOnlineUser() {
        return memoryChestOnlineUser;
    }

    public void setMemoryChestOnlineUser(String memoryChestOnlineUser) {
        this.memoryChestOnlineUser = memoryChestOnlineUser;
    }
}
