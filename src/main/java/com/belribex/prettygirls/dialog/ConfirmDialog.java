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
        setMessage(getContext().getString(R.string.confirm_clear));
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        super.onCreate(savedInstanceState);
    }
}
