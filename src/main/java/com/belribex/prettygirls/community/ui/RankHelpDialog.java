package com.belribex.prettygirls.community.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.cameras.prettygirls.R;

/**
 * The rankings' rules.
 */
public class RankHelpDialog extends AlertDialog {
    public RankHelpDialog(Context context) {
        super(context);
        setTitle(R.string.rank_help_title);
        setMessage(context.getString(R.string.rank_help_text));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }
}
