package com.belribex.prettygirls.bean;

import com.belribex.prettygirls.square.bean.ChatInfo;
import com.belribex.prettygirls.square.bean.OnlineStats;

/** The square gate's reply: whether the square is open, its online counts and chat counts. */
public class SquareData {
    /**
     * Null when the reply has no serverInfo; check it before reading the status.
     */
    private ServerInfo serverInfo;
    private OnlineStats onlineNum;
    private ChatInfo.ChatList squareChatList;

    /** serverStatus "2" closes the square; toast "1" asks for a dialog with content, else a toast. */
    public static class ServerInfo {
        private String serverStatus;
        private String toast;
        private String content;

        public String getServerStatus() {
            return serverStatus;
        }

        public String getToast() {
            return toast;
        }

        public String getContent() {
            return content;
        }
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public OnlineStats getOnlineNum() {
        return onlineNum;
    }

    public ChatInfo.ChatList getSquareChatList() {
        return squareChatList;
    }
}
