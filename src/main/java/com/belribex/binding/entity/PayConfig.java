/*
 * Holds the pay-config reply as nested plain objects with private fields and getters only: data,
 * then paySwitch, then one flag per pay channel.
 */
package com.belribex.binding.entity;

/**
 * The getPayConfig reply: which pay channels the server has switched on.
 */
public class PayConfig {
    /**
     * Stays null unless set; nothing here sets it, so a caller must check for null before reaching
     * the switches.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private PaySwitch paySwitch;

        public PaySwitch getPaySwitch() {
            return paySwitch;
        }
    }

    public static class PaySwitch {
        /**
         * Each flag defaults to false, so a channel absent from the reply reads as switched off.
         */
        private boolean alipay;
        private boolean qqPay;
        private boolean wechatPay;

        public boolean isAlipay() {
            return alipay;
        }

        public boolean isQqPay() {
            return qqPay;
        }

        public boolean isWechatPay() {
            return wechatPay;
        }
    }
}
