/*
 * Shows the end of a game and routes the player's choices to a Listener. bind fills the rank line
 * and adds one friend-request button per listed friend, and showApply reveals the confirmation
 * line. The again and quit buttons close the dialog before calling back.
 */
package com.belribex.prettygirls.square.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.square.model.FriendApplyData;
import com.belribex.prettygirls.square.model.FriendInfo;
import com.belribex.prettygirls.square.model.RankEntry;
import com.cameras.prettygirls.R;

/**
 * The game's end: the player's place and score, the others of the game with a friend-request
 * button each, and "again" / "quit".
 */
public class FriendDialog extends Dialog {
    public interface Listener {
        void onAgain();

        void onExit();

        void onApply(FriendInfo user);
    }

    /**
     * May be left null; every callback checks it first, so a tap then only closes the dialog or
     * disables its button.
     */
    public Listener listener;
    private final TextView rankText;
    private final TextView applyText;
    private final LinearLayout friends;

    public FriendDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.room_end_dialog);
        // Not cancelable, so back or an outside tap cannot close it; of the dialog's own controls,
        // only again and quit dismiss it.
        setCancelable(false);
        rankText = (TextView) findViewById(R.id.end_rank);
        applyText = (TextView) findViewById(R.id.end_apply);
        friends = (LinearLayout) findViewById(R.id.end_friends);
        findViewById(R.id.end_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so the dialog is already closing whatever
                // the listener then does.
                dismiss();
                if (listener != null) {
                    listener.onAgain();
                }
            }
        });
        findViewById(R.id.end_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
    }

    /** The player's own entry; null when the server ranked nobody. */
    public void bind(RankEntry entry) {
        // Cleared first, so a repeated bind replaces the earlier buttons and hides any earlier
        // confirmation instead of stacking them.
        applyText.setVisibility(View.GONE);
        friends.removeAllViews();
        if (entry == null) {
            rankText.setText(R.string.end_no_rank);
            return;
        }
        rankText.setText(getContext().getString(R.string.end_rank, entry.getRank(), entry.getTotalScore()));
        // A ranked entry with no friend list shows only the rank line.
        if (entry.getFriendList() == null) {
            return;
        }
        for (final FriendInfo friend : entry.getFriendList()) {
            Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.room_wardrobe_item, friends, false);
            button.setText(getContext().getString(R.string.end_add_friend, friend.getUserName()));
            // A tag such as "friend_42" for uid 42 lets a button be found by its friend's uid.
            button.setTag("friend_" + friend.getUid());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled on the first tap, so one bind sends at most one request per friend;
                    // the next bind creates fresh, enabled buttons.
                    v.setEnabled(false);
                    if (listener != null) {
                        listener.onApply(friend);
                    }
                }
            });
            friends.addView(button);
        }
    }

    /** The server took the player's friend request. */
    public void showApply(FriendApplyData data) {
        // Only shows fixed confirmation text; the next bind hides it again.
        applyText.setText(R.string.end_applied);
        applyText.setVisibility(View.VISIBLE);
    }
}
