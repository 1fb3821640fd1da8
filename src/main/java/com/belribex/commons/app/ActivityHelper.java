package com.belribex.commons.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a registered screen when it becomes visible (started) or focused (resumed) and when it
 * loses either, and when it is shown again after being left.
 */
public final class ActivityHelper {
    public interface Listener {
        /** visible: between onStart and onStop; focused: between onResume and onPause. */
        void onStatusChanged(boolean visible, boolean focused);

        /** The screen is shown again after the user left it (its onRestart). */
        void onUpdate();
    }

    /**
     * Holds each registered activity until it is unregistered or destroyed.
     */
    private static final Map<Activity, Tracker> TRACKERS = new HashMap<>();

    private ActivityHelper() {
    }

    /** Starts telling activity (a Listener) its status; call it in onCreate. */
    public static void register(Activity activity) {
        // Not a Listener: nothing to tell. Already registered: a second Tracker would double every
        // callback.
        if (!(activity instanceof Listener) || TRACKERS.containsKey(activity)) {
            return;
        }
        Tracker tracker = new Tracker(activity, (Listener) activity);
        TRACKERS.put(activity, tracker);
        // These callbacks fire for every activity of the app; Tracker filters by identity.
        activity.getApplication().registerActivityLifecycleCallbacks(tracker);
    }

    /** Stops telling activity its status; call it in onDestroy. */
    public static void unregister(Activity activity) {
        Tracker tracker = TRACKERS.remove(activity);
        if (tracker != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(tracker);
        }
    }

    private static final class Tracker implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final Listener listener;
        private boolean visible, focused, left;

        Tracker(Activity activity, Listener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        private void set(Activity a, boolean visible, boolean focused) {
            // Only the tracked activity counts, and the listener hears only real changes. Pause
            // followed by resume with no stop gives (true,false) and then (true,true).
            if (a != activity || (visible == this.visible && focused == this.focused)) {
                return;
            }
            this.visible = visible;
            this.focused = focused;
            listener.onStatusChanged(visible, focused);
        }

        @Override
        public void onActivityStarted(Activity a) {
            // left is set by a stop, so the next start is a return. onUpdate comes before the
            // visible change.
            if (a == activity && left) {
                left = false;
                listener.onUpdate();
            }
            set(a, true, focused);
        }

        @Override
        public void onActivityResumed(Activity a) {
            set(a, true, true);
        }

        @Override
        public void onActivityPaused(Activity a) {
            set(a, visible, false);
        }

        @Override
        public void onActivityStopped(Activity a) {
            // Marks the screen as left, for the onUpdate on its next start.
            if (a == activity) {
                left = true;
            }
            set(a, false, false);
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            // Drops the map entry and the callbacks even when the screen's onDestroy did not call
            // unregister.
            if (a == activity) {
                unregister(a);
            }
        }
    }
}
