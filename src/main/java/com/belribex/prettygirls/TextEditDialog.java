/*
 * A dialog with a single text field, filled with text and shown in textColor. OK passes the
 * field's current contents to onTextDoneListener, and Cancel just closes the dialog.
 */
package com.belribex.prettygirls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.cameras.prettygirls.R;
import com.xiaopo.flying.sticker.TextSticker;

/**
 * Edits a text sticker's words in its colour.
 */
public class TextEditDialog extends AlertDialog {
    public interface OnTextConfirmListener {
        void onTextConfirmed(String text);
    }

    /**
     * These fields are read only in onCreate, so they must be set before the dialog is first
     * shown.
     */
    public String text;
    public int textColor;
    public TextSticker sticker;
    public OnTextConfirmListener onTextDoneListener;

    public TextEditDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final EditText input = new EditText(getContext());
        input.setText(text);
        input.setTextColor(textColor);
        setView(input);
        // The field is read when OK is tapped, so the listener gets the edited words and not the
        // original text.
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onTextDoneListener != null) {
                    onTextDoneListener.onTextConfirmed(input.getText().toString());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (OnClickListener) null);
        setTitle(R.string.edit_text);
        // Comes last because AlertDialog builds its layout here from the view and buttons set
        // above.
        super.onCreate(savedInstanceState);
    }
}
