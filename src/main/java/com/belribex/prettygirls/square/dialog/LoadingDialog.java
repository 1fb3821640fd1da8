/*
 * Shows a non-cancelable line of round progress, rewritten on each update call.
 */
package com.belribex.prettygirls.square.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cameras.prettygirls.R;

/** Between two memory rounds: which round ended and which comes next. */
public class LoadingDialog extends Dialog {
    private final TextView text;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        text = new TextView(context);
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }

    public void update(int total, int current, int next) {
        // Format arguments are passed as current, total, next, so update(5, 2, 3) hands the string
        // 2, 5 and 3.
        text.setText(getContext().getString(R.string.round_progress, current, total, next));
    }
}
