/*
 * A Dialog whose layout and button handlers are set up in onCreate. Android calls onCreate when
 * the dialog is first shown, so the views exist only after show(). Each button dismisses the
 * dialog first and then tells listener which button was pressed. listener is read at tap time and
 * may be null, in which case a tap only closes the dialog.
 */
package com.belribex.prettygirls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cameras.prettygirls.R;

/**
 * Asks before an account already bound elsewhere is bound to this sign-in: confirm or cancel.
 */
public class TipsDialog extends Dialog {
    public interface TipsDialogListener {
        void onCancel();

        void onConfirm();
    }

    public TipsDialogListener listener;

    public TipsDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed before setContentView, as the window-feature rule requires; swapping the two
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must contain tips_confirm and tips_cancel, or findViewById returns null and
        // setting a click listener fails. Closing by back press or an outside tap reaches neither
        // listener method, because only these two buttons call it.
        setContentView(R.layout.dialog_tips);
        findViewById(R.id.tips_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        findViewById(R.id.tips_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
