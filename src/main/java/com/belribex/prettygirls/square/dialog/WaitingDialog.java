/*
 * Shows a non-cancelable line naming the current reconnect attempt and the total number of
 * attempts.
 */
package com.belribex.prettygirls.square.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.cameras.prettygirls.R;

/** The link is down: which reconnect attempt runs, of how many. */
public class WaitingDialog extends Dialog {
    private final TextView text;

    public WaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps are ignored, so only code can dismiss it.
        setCancelable(false);
        text = new TextView(context);
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }

    public WaitingDialog update(String attempt, String of) {
        text.setText(getContext().getString(R.string.reconnecting, attempt, of));
        // Returns itself so a caller can chain, as in update(attempt, of).show().
        return this;
    }
}
