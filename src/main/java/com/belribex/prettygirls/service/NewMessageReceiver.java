package com.belribex.prettygirls.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the local broadcast "actionUserMessageNew" (a new community message) and tells its listener.
 */
public class NewMessageReceiver extends BroadcastReceiver {
    public interface OnNewMessageListener {
        void onNewMessage();
    }

    public OnNewMessageListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read: every broadcast this receiver gets counts as one new message.
        if (listener != null) {
            listener.onNewMessage();
        }
    }
}
