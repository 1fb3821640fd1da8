/*
 * Checks how PushMessageService turns push messages into app broadcasts. A Robolectric-built
 * service gets an AppMessage or an SptDataMessage through processMessage. The single broadcast the
 * shadow application recorded is then checked for its action, target package and extras.
 */
package com.tencent.android.oppopush;

import android.content.Context;
import android.content.Intent;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * OPPO push messages come back inside the app as XG broadcasts (channel 6), as the push SDK delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {
    /**
     * Fails unless exactly one broadcast was sent; Robolectric gives each test a fresh
     * application, so the list starts empty.
     */
    private static Intent onlyBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void aNotificationMessageIsRebroadcastAsXgFeedback() {
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        Context context = service.getApplicationContext();
        AppMessage message = new AppMessage();
        message.setTitle("新装扮");
        message.setContent("{\"id\":7}");

        service.processMessage(context, message);

        Intent i = onlyBroadcast();
        assertEquals("com.tencent.android.tpush.action.FEEDBACK", i.getAction());
        // The broadcast is aimed at the app's own package.
        assertEquals(context.getPackageName(), i.getPackage());
        // A notification message is expected with feedback code 5 and channel 6.
        assertEquals(5, i.getIntExtra("TPUSH.FEEDBACK", 0));
        assertEquals(6, i.getIntExtra("PUSH.CHANNEL", 0));
        assertEquals("{\"id\":7}", i.getStringExtra("content"));
        assertEquals("新装扮", i.getStringExtra("title"));
        // The type must be stored as a long; an extra of another type would make getLongExtra
        // return the 0 default.
        assertEquals(1L, i.getLongExtra("type", 0L));
    }

    @Test
    public void aDataMessageIsRebroadcastAsXgPushMessage() {
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        Context context = service.getApplicationContext();
        SptDataMessage message = new SptDataMessage();
        message.setContent("refresh");

        service.processMessage(context, message);

        Intent i = onlyBroadcast();
        assertEquals("com.tencent.android.tpush.action.PUSH_MESSAGE", i.getAction());
        assertEquals(context.getPackageName(), i.getPackage());
        assertEquals(6, i.getIntExtra("PUSH.CHANNEL", 0));
        assertEquals("refresh", i.getStringExtra("content"));
        // No custom content was set, yet an empty string is expected, not null.
        assertEquals("", i.getStringExtra("custom_content"));
        // Type 2 marks a data message, where a notification carries 1.
        assertEquals(2L, i.getLongExtra("type", 0L));
    }
}
