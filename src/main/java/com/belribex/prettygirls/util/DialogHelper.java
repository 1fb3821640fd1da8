package com.belribex.prettygirls.util;

import android.app.Activity;

import com.belribex.binding.BindingActivity;
import com.belribex.prettygirls.UserPrefs;

/**
 * Runs an action that needs a signed-in user: at once when signed in, otherwise the sign-in
 * screen opens instead.
 */
public final class DialogHelper {
    public interface ConfirmListener {
        void onConfirm();
    }

    private DialogHelper() {
    }

    public static void runAfterCheck(Activity activity, ConfirmListener listener) {
        if ("".equals(UserPrefs.getToken(activity))) {
            BindingActivity.startBindingForResult(activity);
        } else {
            listener.onConfirm();
        }
    }
}
