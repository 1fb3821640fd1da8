package com.belribex.prettygirls.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cameras.prettygirls.R;

/**
 * The room editor's save choices: save the room (to the server), save a picture, share to the community.
 */
public class SaveOptionsDialog {
    public interface Listener {
        void onConfirmSave();

        void onSaveToLocal();

        void onShareChoice();
    }

    public Listener listener;
    private final AlertDialog dialog;

    public SaveOptionsDialog(Context context) {
        // This order fixes the indices handled below: 0 upload, 1 local, 2 share.
        String[] options = {context.getString(R.string.room_save_upload), context.getString(R.string.room_save_local),
                context.getString(R.string.room_save_share)};
        // Tapping an item closes the list. Cancel calls no listener and only closes it.
        dialog = new AlertDialog.Builder(context).setTitle(R.string.room_save_title)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener == null) {
                            return;
                        }
                        if (which == 0) {
                            listener.onConfirmSave();
                        } else if (which == 1) {
                            listener.onSaveToLocal();
                        } else {
                            listener.onShareChoice();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }

    public void show() {
        dialog.show();
    }
}
