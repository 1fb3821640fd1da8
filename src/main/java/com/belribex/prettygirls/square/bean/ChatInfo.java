package com.belribex.prettygirls.square.bean;

/** The square's chat counts, as polled for a user not signed in. */
public class ChatInfo {
    /**
     * Counts are kept as the text received; nothing here parses them.
     */
    private ChatList squareChatList;

    /** How many are chatting in each game's square. */
    public static class ChatList {
        private String telepathy;
        private String memoryChest;

        public String getTelepathy() {
            return telepathy;
        }

        public String getMemoryChest() {
            return memoryChest;
        }
    }

    public ChatList getSquareChatList() {
        return squareChatList;
    }
}
