/*
 * Builds its layout in code, with a title chosen by type above a QQ button and a WeChat button,
 * and routes taps and cancels to the public listener. The listener can be set after construction
 * because each handler reads the field when it fires. A tap does not close the dialog; closing it
 * is up to the listener.
 */
package com.belribex.prettygirls;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cameras.prettygirls.R;

/**
 * The sign-in choice: QQ (1) or WeChat (2); cancelling it tells the listener so.
 */
public class BindingDialog extends Dialog {
    public interface DialogListener {
        void onCancel();

        void onSelect(int platform);
    }

    public DialogListener listener;

    public BindingDialog(Activity activity, int type) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = com.belribex.prettygirls.util.DensityUtil.dp2px(activity, 16);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        // Type 1 shows the bind title; any other value shows the login title.
        title.setText(type == 1 ? R.string.binding_title_bind : R.string.binding_title_login);
        root.addView(title);
        root.addView(button(activity, R.id.binding_qq, R.string.binding_qq, 1));
        root.addView(button(activity, R.id.binding_wechat, R.string.binding_wechat, 2));
        setContentView(root);
        // Only a cancel (back key or a touch outside) reaches onCancel; a dismiss() from code does
        // not call this listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Each button gets a fixed resource id so it can be found later, and its platform code is
     * captured for the click handler.
     */
    private Button button(Activity activity, int id, int text, final int platform) {
        Button b = new Button(activity);
        b.setId(id);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(platform);
                }
            }
        });
        return b;
    }
}
