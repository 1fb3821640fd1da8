/*
 * A support DialogFragment whose dialog is an AlertDialog built in onCreateDialog, with a message
 * and one positive button that calls listener.onConfirm. The fragment framework calls
 * onCreateDialog on show and again when the fragment is recreated. Because listener is a plain
 * field, it is null on a recreated instance until it is set again, and a tap then only closes the
 * dialog. create() just returns a new instance.
 */
package com.belribex.prettygirls.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belribex.prettygirls.model.CardInfo;
import com.cameras.prettygirls.R;

/**
 * Tells how to put the game's card widget on the home screen; the listener hears the confirm.
 */
public class WidgetDialog extends DialogFragment {
    public interface WidgetDialogListener {
        void onCardSelected(CardInfo.CardItem item);

        void onConfirm();
    }

    public WidgetDialogListener listener;

    public static WidgetDialog create() {
        return new WidgetDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is non-null here only while the fragment is attached, which holds when the
        // framework calls this method.
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.widget_dialog_text)
                .setPositiveButton(R.string.widget_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                }).create();
    }
}
