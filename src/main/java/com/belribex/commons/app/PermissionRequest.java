/*
 * Splits the public permissions array into already granted and missing. When any are missing on a
 * FragmentActivity, it adds a viewless RequestFragment that asks the system and passes the answer
 * to report. report moves newly granted permissions into the granted list and pairs the rest with
 * a never-ask-again flag, then calls onGranted and onDenied, each only if its list is non-empty,
 * so one request can call both. Outside a FragmentActivity nothing is asked, and every missing
 * permission is reported denied.
 */
package com.belribex.commons.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports which were granted and which denied (each with whether the
 * user chose never to be asked again).
 */
public class PermissionRequest {
    public interface Callback {
        /** The permissions now granted (asked for and earlier ones); called when any is granted. */
        void onGranted(List<String> granted);

        /** The permissions refused, each with true when the system will not ask again. */
        void onDenied(List<Pair<String, Boolean>> denied);
    }

    private static final String TAG = "com.belribex.commons.app.PermissionRequest";
    /**
     * onRequestPermissionsResult matches the answer by this code and ignores answers with any
     * other code.
     */
    private static final int REQUEST_CODE = 0x5e;

    /**
     * Set by the caller after build(); with the empty default, request calls onGranted at once
     * with an empty list.
     */
    public String[] permissions = new String[0];
    private final Activity activity;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static Builder from(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequest build() {
            return new PermissionRequest(activity);
        }
    }

    /** Asks for the missing permissions; with none missing the callback hears at once. */
    public void request(Callback callback) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(granted);
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            // An empty results array makes report count every missing permission as denied, with
            // never false because the activity is not a FragmentActivity.
            report(callback, granted, missing, new int[0]);
            return;
        }
        // The fragment carries the request's state in plain fields. commitNowAllowingStateLoss
        // adds it synchronously, not on a later pass.
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.callback = callback;
        fragment.granted = granted;
        fragment.missing = missing;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, TAG)
                .commitNowAllowingStateLoss();
    }

    private void report(Callback callback, List<String> granted, List<String> asked, int[] results) {
        List<Pair<String, Boolean>> denied = new ArrayList<>();
        for (int i = 0; i < asked.size(); i++) {
            // A results array shorter than the asked list counts the extra permissions as denied.
            if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(asked.get(i));
            } else {
                // shouldShowRequestPermissionRationale is false after a denial with "never ask
                // again", so its negation marks that case.
                boolean never = activity instanceof FragmentActivity
                        && !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, asked.get(i));
                denied.add(new Pair<>(asked.get(i), never));
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted);
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied);
        }
    }

    /** A fragment without a view that receives the system's answer. */
    public static class RequestFragment extends Fragment {
        PermissionRequest request;
        Callback callback;
        List<String> granted;
        List<String> missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment recreated by the fragment manager has lost these plain fields, so it
            // removes itself instead of asking.
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            // The fragment removes itself before reporting, so it is gone once the answer is in;
            // report works with the request's activity, not this fragment.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // missing is passed rather than the system's asked array, because results line up by
            // index with the list this fragment sent.
            request.report(callback, granted, missing, results);
        }
    }
}
