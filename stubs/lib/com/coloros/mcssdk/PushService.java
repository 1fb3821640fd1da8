// Stand-in for OPPO's push SDK (ColorOS mcssdk), which no Maven registry serves: only what this app calls.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

/** The service the push system delivers messages to; subclasses take them in the three callbacks. */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A notification message; the SDK itself does nothing with it. */
    public void processMessage(Context context, AppMessage appMessage) {
    }

    /** A command answer (register, tags, …); no push callback is set in this app, so nothing is done. */
    public void processMessage(Context context, CommandMessage commandMessage) {
    }

    /** A pass-through data message; the SDK itself does nothing with it. */
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
    }
}
