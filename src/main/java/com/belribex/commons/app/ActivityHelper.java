package com.belribex.commons.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Tells a registered screen when the app goes to or comes back from the background. */
public final class ActivityHelper {
    /** onStatusChanged(foreground, back): the app came to the front / a screen came back into view. */
    public interface Listener {
        void onUpdate();

        void onStatusChanged(boolean foreground, boolean back);
    }

    private static final Map<Activity, Application.ActivityLifecycleCallbacks> CALLBACKS = new HashMap<>();

    private ActivityHelper() {
    }

    public static void register(final Activity activity) {
        if (!(activity instanceof Listener) || CALLBACKS.containsKey(activity)) {
            return;
        }
        final Listener listener = (Listener) activity;
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            private int started;

            @Override
            public void onActivityStarted(Activity a) {
                started++;
                listener.onStatusChanged(started == 1, a == activity);
            }

            @Override
            public void onActivityStopped(Activity a) {
                started--;
                listener.onStatusChanged(started > 0, false);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                listener.onUpdate();
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        };
        CALLBACKS.put(activity, callbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public static void unregister(Activity activity) {
        Application.ActivityLifecycleCallbacks callbacks = CALLBACKS.remove(activity);
        if (callbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        }
    }
}
