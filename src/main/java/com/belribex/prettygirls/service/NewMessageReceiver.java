package com.belribex.prettygirls.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * TEMP (the friend group owns it): hears the "a community message came" broadcast and tells its
 * listener.
 */
public class NewMessageReceiver extends BroadcastReceiver {
    public interface OnNewMessageListener {
        void onNewMessage();
    }

    public OnNewMessageListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onNewMessage();
        }
    }
}
