package com.belribex.prettygirls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belribex.prettygirls.util.PrefsUtil;
import com.cameras.prettygirls.R;

/**
 * The notice shown after a purchase or a sign-in, before the screen refreshes itself.
 */
public final class ActivityHelper {
    public interface PopupCallback {
        void onDone();
    }

    private ActivityHelper() {
    }

    /**
     * Shows the purchase notice when one is pending ("payStateNotify"), then calls back; without
     * one it calls back at once.
     */
    public static void showPopup(Activity activity, final PopupCallback callback) {
        if (!PrefsUtil.getBoolean(activity, "payStateNotify")) {
            callback.onDone();
            return;
        }
        // The flag is cleared before the dialog appears, so the notice shows once even if the
        // activity goes away before it is dismissed.
        PrefsUtil.putBoolean(activity, "payStateNotify", false);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.pay_done)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on any dismissal (OK, back or outside touch), so the caller's
                        // refresh always follows.
                        callback.onDone();
                    }
                })
                .show();
    }
}
