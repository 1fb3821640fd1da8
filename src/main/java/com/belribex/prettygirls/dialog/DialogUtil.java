package com.belribex.prettygirls.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A one-button notice (a ban, a refused action, the server's message).
 */
public class DialogUtil {
    private final AlertDialog dialog;

    /** type is the callers' notice kind (4 everywhere seen); it does not change the notice. */
    public DialogUtil(Context context, int type, String message) {
        // OK has no listener, so it only closes the notice. type is ignored.
        dialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    /** Shows message until the user closes it. */
    public static DialogUtil show(Context context, int type, String message) {
        // Returned so the caller can dismiss it before the user does.
        DialogUtil util = new DialogUtil(context, type, message);
        util.show();
        return util;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
