package com.belribex.prettygirls.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A two-button question (leave without saving, retry or save locally, …); the listener hears the choice.
 */
public class ExitDialog {
    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    public Listener listener;
    private final AlertDialog dialog;

    /**
     * Not closable: back and outside touches are ignored, so the user must pick a button.
     */
    public ExitDialog(Context context, String content, String cancelText, String confirmText) {
        this(context, content, cancelText, confirmText, false);
    }

    /** closable: back and a touch outside close it without an answer. */
    public ExitDialog(Context context, String content, String cancelText, String confirmText, boolean closable) {
        dialog = new AlertDialog.Builder(context).setMessage(content)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                }).create();
        // With closable false, the only ways out are a button or dismiss().
        dialog.setCancelable(closable);
        dialog.setCanceledOnTouchOutside(closable);
    }

    /**
     * Overrides the constructor's closable for the back key only.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Changes the question and the two buttons' texts (also while shown). */
    public void updateText(String content, String cancelText, String confirmText) {
        dialog.setMessage(content);
        // Buttons exist only once the dialog has been shown. Before that, only the new message is
        // kept, and the buttons keep the builder's texts.
        if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(cancelText);
            // No null check is needed here, because both buttons were given to the builder and are
            // laid out together.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(confirmText);
        }
    }
}
