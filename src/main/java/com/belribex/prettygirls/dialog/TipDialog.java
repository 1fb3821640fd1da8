/*
 * Wraps a platform AlertDialog built once in the constructor with the given message and a single
 * OK button. setCancelable(false) blocks closing by back press or an outside tap, so the button is
 * the only way out. The button reports to callback, which is read at tap time and may be set after
 * construction; show() only displays the prebuilt dialog.
 */
package com.belribex.prettygirls.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A one-button notice that must be acknowledged (a closed server); callback hears the button.
 */
public class TipDialog {
    public interface Callback {
        void onConfirm();
    }

    public Callback callback;
    private final AlertDialog dialog;

    public TipDialog(Context context, String content) {
        dialog = new AlertDialog.Builder(context).setMessage(content).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                }).create();
    }

    public void show() {
        dialog.show();
    }
}
