package com.belribex.prettygirls.bean;

/**
 * The realtime server's state: serverStatus "2" while it is closed, with a notice (toast "1": a dialog).
 */
public class ServerData {
    /**
     * Null when the reply has no serverInfo.
     */
    private ServerInfo serverInfo;

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /** The state and its notice. */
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
}
