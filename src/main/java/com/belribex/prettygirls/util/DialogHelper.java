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

    /**
     * When the sign-in screen opens, listener is not called here; the action is dropped unless the
     * caller runs it again later.
     */
    public static void runAfterCheck(Activity activity, ConfirmListener listener) {
        if ("".equals(UserPrefs.getToken(activity))) {
            BindingActivity.startBindingForResult(activity);
        } else {
            listener.onConfirm();
        }
    }

    /** A platform sign-in's token while its bind is under way; "" when none is. */
    public static String pendingToken = "";

    /**
     * A sign-in went through: the pay state starts over (no bind pending) and next, the action the
     * sign-in was for, runs when given.
     */
    public static void resetPayState(android.content.Context context, ConfirmListener next) {
        // Cleared before next runs, so next already sees no bind pending.
        pendingToken = "";
        if (next != null) {
            next.onConfirm();
        }
    }
}
