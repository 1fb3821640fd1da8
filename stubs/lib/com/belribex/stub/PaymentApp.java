// Stand-in for the payment app (Alipay / WeChat Pay / QQ Wallet) that the pay screens hand a
// purchase to. It never takes money: every payment answers "not paid" unless a test's own call
// sets the answer.
package com.belribex.stub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PaymentApp {
    public interface Callback {
        void onPayResult(boolean paid);
    }

    private static volatile boolean answerPaid;
    /**
     * The product of the last payment asked for, for tests.
     */
    public static volatile String lastProductId;
    /** The payment app (a pay switch's name: alipay, qqPay, wechatPay) of the last payment, for tests. */
    public static volatile String lastApp;

    private PaymentApp() {
    }

    /**
     * Tests only: makes the following payments answer paid (true) or not paid (false).
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static void pay(Activity activity, String productId, String price, final Callback callback) {
        pay(activity, null, productId, price, callback);
    }

    /** A payment through the named app (null: the phone's default). */
    public static void pay(Activity activity, String app, String productId, String price, final Callback callback) {
        lastApp = app;
        lastProductId = productId;
        final boolean paid = answerPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(paid);
            }
        });
    }
}
