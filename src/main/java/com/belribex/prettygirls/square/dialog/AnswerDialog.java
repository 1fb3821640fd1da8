/*
 * Shows one line of text built from a PublishInfo, with the right option, the number of right
 * answers and the chooser's score passed as format arguments in that order.
 */
package com.belribex.prettygirls.square.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.belribex.prettygirls.square.model.PublishInfo;
import com.cameras.prettygirls.R;

/** The chooser's reveal: how many guessed the subject, and the chooser's score. */
public class AnswerDialog extends Dialog {
    private final TextView text;

    public AnswerDialog(Context context) {
        // Builds its own padded TextView instead of inflating a layout; calling bind again
        // replaces the text.
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        text = new TextView(context);
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
    }

    public void bind(PublishInfo info) {
        text.setText(getContext().getString(R.string.publish_chooser, info.getRightOption(),
                info.getRightAnswerNum(), info.getSelectSubjectUserScore()));
    }
}
