// Stand-in for the Umeng SDK, which no Maven registry serves: only what this app calls.
package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Event counting: each event is only kept in memory, for tests to read. */
public class MobclickAgent {
    /** Recorded events, oldest first: "eventId", or "eventId:label" when a label was given. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(String.valueOf(eventId));
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(eventId + ":" + label);
    }
}
