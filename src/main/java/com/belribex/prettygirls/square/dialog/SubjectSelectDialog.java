/*
 * Shows one line of text built from a PublishInfo for the guessers, with the right option, the
 * chooser's name and the number of right answers passed as format arguments in that order.
 */
package com.belribex.prettygirls.square.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.belribex.prettygirls.square.model.PublishInfo;
import com.cameras.prettygirls.R;

/** The guessers' reveal: the right option, who chose it and how many guessed it. */
public class SubjectSelectDialog extends Dialog {
    private final TextView text;

    public SubjectSelectDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        text = new TextView(context);
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }

    public void bind(PublishInfo info) {
        // Each call replaces the text, so the same dialog can be bound again.
        text.setText(getContext().getString(R.string.publish_guesser, info.getRightOption(),
                info.getSelectSubjectUserName(), info.getRightAnswerNum()));
    }
}
