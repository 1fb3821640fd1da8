package com.belribex.prettygirls.resource;

import android.app.Activity;
import android.view.View;

import com.belribex.prettygirls.UserPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The downloadable art a screen shows: screens attach their root view, and after a resource
 * reward reload() asks again which packages the user owns and redraws the attached screens.
 */
public final class ResourceManager {
    private static ResourceManager instance;
    /**
     * Weak references let a closed screen be collected; its entry is dropped at the next reload.
     */
    private final List<WeakReference<View>> roots = new ArrayList<>();
    private WeakReference<Activity> lastActivity;

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void attach(Activity activity, View root) {
        // Only the latest activity is kept; its application context is used to refresh the user.
        lastActivity = new WeakReference<>(activity);
        if (root != null) {
            roots.add(new WeakReference<>(root));
        }
    }

    public void reload() {
        // The activity may be gone already; the attached views are still redrawn without a
        // refresh.
        Activity activity = lastActivity == null ? null : lastActivity.get();
        if (activity != null) {
            UserPrefs.refreshUser(activity.getApplicationContext());
        }
        for (Iterator<WeakReference<View>> it = roots.iterator(); it.hasNext(); ) {
            View root = it.next().get();
            // The view was collected, so the entry is removed during iteration through the
            // iterator.
            if (root == null) {
                it.remove();
            } else {
                root.invalidate();
            }
        }
    }
}
