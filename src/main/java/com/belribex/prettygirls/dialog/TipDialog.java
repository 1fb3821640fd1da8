package com.belribex.prettygirls.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A one-button notice; the callback hears the confirm. */
public class TipDialog {
    public interface Callback {
        void onConfirm();
    }

    public Callback callback;
    private final AlertDialog dialog;

    public TipDialog(Context context, String content) {
        dialog = new AlertDialog.Builder(context).setMessage(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                }).create();
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }
}
