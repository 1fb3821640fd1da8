/*
 * Receives messages from the mcssdk push SDK by extending its PushService and rebroadcasts them
 * inside the app as intents. An AppMessage goes out as a feedback broadcast and an SptDataMessage
 * as a push-message broadcast. A CommandMessage is only passed on to the superclass. Each of the
 * two broadcasting handlers first lets the superclass process the message, then picks the action
 * by probing for a VIP service class, and finally sends a broadcast limited to this app's package,
 * ignoring any failure in building or sending it.
 */
package com.tencent.android.oppopush;

import android.content.Context;
import android.content.Intent;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;
import com.tencent.android.tpush.logging.TLogger;

public class PushMessageService extends PushService {

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        String content = appMessage.getContent();
        TLogger.i("XG_OPPOPUSH", "content :" + content + " , appMessage : " + appMessage.toString());
        String action = "com.tencent.android.tpush.action.FEEDBACK";
        try {
            // Class.forName serves only as a presence probe. If the class loads, the VIP action is
            // used; otherwise the default action remains.
            Class.forName("com.tencent.android.tpush.service.XGVipPushService");
            action = "com.tencent.android.xg.vip.action.FEEDBACK";
        } catch (ClassNotFoundException e) {
        }
        // Any Throwable raised while building or sending the broadcast is swallowed, so those
        // errors do not propagate to the SDK.
        try {
            Intent i = new Intent(action);
            i.putExtra("TPUSH.FEEDBACK", 5);
            i.putExtra("PUSH.CHANNEL", 6);
            i.putExtra("content", content);
            i.putExtra("title", appMessage.getTitle());
            // type is a Long extra with the value 1 on this path and 2 on the SptDataMessage path.
            i.putExtra("type", Long.valueOf(1L));
            // Setting the package limits delivery to receivers in this app.
            i.setPackage(context.getPackageName());
            context.sendBroadcast(i);
        } catch (Throwable th) {
        }
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        // Unlike the AppMessage path, the superclass receives the application context here.
        super.processMessage(context.getApplicationContext(), sptDataMessage);
        String content = sptDataMessage.getContent();
        String action = "com.tencent.android.tpush.action.PUSH_MESSAGE";
        try {
            Class.forName("com.tencent.android.tpush.service.XGVipPushService");
            action = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
        } catch (ClassNotFoundException e) {
        }
        try {
            TLogger.i("XG_OPPOPUSH", "onMessage :" + sptDataMessage.toString() + " , processMessage : " + content);
            Intent i = new Intent(action);
            i.putExtra("PUSH.CHANNEL", 6);
            i.putExtra("content", content);
            i.putExtra("custom_content", "");
            // custom_content is always sent empty, and type is 2, against 1 for an AppMessage.
            i.putExtra("type", Long.valueOf(2L));
            i.setPackage(context.getPackageName());
            context.sendBroadcast(i);
        } catch (Throwable th) {
        }
    }
}
