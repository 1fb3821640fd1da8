package com.belribex.prettygirls.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.square.bean.ChatInfo;
import com.cameras.prettygirls.R;

/**
 * The square's friends-and-chat panel: how many chat in each game's square, and how many unread
 * notices the poll brought since the list was last refreshed.
 */
public class FriendFragment extends PageFragment {
    private TextView chatText;
    private TextView unreadText;
    private ChatInfo.ChatList chatList;
    /**
     * Kept in memory only, so a new fragment starts counting at 0.
     */
    private int unread;

    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friend_fragment, container, false);
        chatText = (TextView) view.findViewById(R.id.friend_chat);
        unreadText = (TextView) view.findViewById(R.id.friend_unread);
        show();
        return view;
    }

    public void setChatList(ChatInfo.ChatList chatList) {
        this.chatList = chatList;
        show();
    }

    /** A poll tick of the given type: one more notice counted. */
    public void onTabChanged(int type) {
        // type is ignored. Every tick adds one, whatever its kind.
        unread++;
        show();
    }

    /** The friend list was fetched again: the count starts over. */
    public void updateFriendList() {
        unread = 0;
        show();
    }

    private void show() {
        // Setters may call this before onCreateView. With no views yet it returns, and
        // onCreateView shows the stored state later.
        if (chatText == null) {
            return;
        }
        // Empty until a chat list has arrived.
        chatText.setText(chatList == null ? "" : getString(R.string.friend_chat_counts, chatList.getTelepathy(),
                chatList.getMemoryChest()));
        unreadText.setText(getString(R.string.friend_unread, unread));
    }
}
