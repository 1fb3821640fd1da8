package com.belribex.binding.model;

/**
 * The game server's answer to an account bind: the user's token, and whether to show the tips window.
 */
public class BindResponse {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        /**
         * Text rather than a boolean, so callers compare its string value.
         */
        private String isShowTipsWindow;

        public String getToken() {
            return token;
        }

        public String getIsShowTipsWindow() {
            return isShowTipsWindow;
        }
    }
}
