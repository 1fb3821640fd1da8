/*
 * Carries a WeChat share result string within this app. sendResult broadcasts it under a fixed
 * action through LocalBroadcastManager, and a registered receiver hands the extra to its
 * ShareResultCallback. Registration and sending go through the same local manager, so these
 * broadcasts stay inside the process.
 */
package com.belribex.third.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.support.v4.content.LocalBroadcastManager;

public class WXShareReceiver extends BroadcastReceiver {

    public ShareResultCallback callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; when no callback is set, the result is dropped.
        if ("wechat_share_action".equals(intent.getAction())) {
            // Null when the sender omitted the extra.
            String result = intent.getStringExtra("wechat_share_result");
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    public static void register(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wechat_share_action");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Intended for the component that gets WeChat's response, so the registered receiver can route
     * the result.
     */
    public static void sendResult(Context context, String result) {
        Intent intent = new Intent("wechat_share_action");
        intent.putExtra("wechat_share_result", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setCallback(ShareResultCallback callback) {
        this.callback = callback;
    }

    public interface ShareResultCallback {
        void onResult(String result);
    }
}
