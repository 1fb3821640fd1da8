package com.belribex.prettygirls.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cameras.prettygirls.R;

/**
 * Asks the user to confirm an action.
 */
public class ConfirmDialog extends AlertDialog {
    public abstract static class Listener {
        public abstract void onConfirm();

        public void onCancel() {
        }
    }

    public Listener listener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setMessage(content != null ? content : getContext().getString(R.string.confirm_clear));
        setButton(BUTTON_POSITIVE, okText != null ? okText : getContext().getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, cancelText != null ? cancelText : getContext().getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        super.onCreate(savedInstanceState);
    }

    private String content, okText, cancelText;

    /** A confirmation with its own question and button texts. */
    public ConfirmDialog(Context context, String content, String okText, String cancelText) {
        super(context);
        this.content = content;
        this.okText = okText;
        this.cancelText = cancelText;
    }
}
