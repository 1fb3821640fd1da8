package com.belribex.prettygirls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.ShapeBuilder;
import com.cameras.prettygirls.R;

/**
 * Explains a refused permission and offers the system settings where the user can grant it.
 */
public class PermissionDialog extends Dialog {
    /**
     * The dialog never closes itself when a listener is set. The listener must dismiss it.
     */
    public interface Listener {
        /** The user chose to open the settings. */
        void onConfirm();

        /** The user declined; doNotAskAgain when the "don't ask again" box was ticked. */
        void onCancel(boolean doNotAskAgain);
    }

    public Listener listener;
    private final TextView message;
    private final CheckBox doNotAsk;

    public PermissionDialog(Context context) {
        super(context);
        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels; for example, density 2.0 gives 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        ShapeBuilder.builder().solid(Color.WHITE).radius(context, 12).applyTo(root);
        message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        doNotAsk = new CheckBox(context);
        doNotAsk.setText(R.string.permission_do_not_ask);
        doNotAsk.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, closing is left to it. Without one, the tap just closes the
                // dialog.
                if (listener != null) {
                    listener.onCancel(doNotAsk.isChecked());
                } else {
                    dismiss();
                }
            }
        });
        Button confirm = new Button(context);
        confirm.setText(R.string.permission_open_settings);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(message);
        root.addView(doNotAsk);
        root.addView(buttons);
        setContentView(root);
        // Starts with the save-pictures storage text and no box, so a dialog shown without setup
        // still has a message.
        setup(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, false, false);
    }

    /**
     * Says which permission is missing and why: to share (forShare) or to save pictures; showDoNotAsk
     * adds the "don't ask again" box. Returns the dialog, for its listener to be set.
     */
    public PermissionDialog setup(String permission, boolean showDoNotAsk, boolean forShare) {
        // Any permission naming EXTERNAL_STORAGE, read or write, gets a storage text. Null and
        // other permissions get the generic one, and forShare then has no effect.
        boolean storage = permission != null && permission.contains("EXTERNAL_STORAGE");
        message.setText(!storage ? R.string.permission_other
                : forShare ? R.string.permission_storage_share : R.string.permission_storage_save);
        // Each call sets visibility both ways, so a reused dialog can hide the box again. The tick
        // itself is not reset.
        doNotAsk.setVisibility(showDoNotAsk ? View.VISIBLE : View.GONE);
        return this;
    }
}
