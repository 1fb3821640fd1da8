/*
 * Lists a running game's players, one tappable row each, and a card for one chosen player with a
 * button that asks to be friends. The setters change members, offline, notes and selectUid, then
 * call show(), which rebuilds every row from those four together. Data given before the view
 * exists is kept, and show() runs again in onCreateView. A row tap asks the listener to look the
 * player up; the answer comes back through showUserCard, and the card's button passes that user to
 * onApplyFriend.
 */
package com.belribex.prettygirls.square.gameroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.PageFragment;
import com.belribex.prettygirls.square.gameroom.entity.RoomMemberInfo;
import com.belribex.prettygirls.square.gameroom.entity.UserCheckInfo;
import com.belribex.prettygirls.square.model.RoomMember;
import com.belribex.prettygirls.square.recovery.entity.RoomMemberData;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The players of a running game (mode 0 memory, 1 telepathy): each one's name and link state; a
 * tap asks for the player's card, whose button asks to be friends.
 */
public class PeopleFragment extends PageFragment {
    public interface Listener {
        void onCheckUser(RoomMemberInfo member);

        void onApplyFriend(UserCheckInfo user);
    }

    public Listener listener;
    private final List<RoomMemberInfo> members = new ArrayList<>();
    /** uid → "1" while the player's link is down. */
    private final Map<String, String> offline = new HashMap<>();
    /**
     * uid to the text appended after the name: the out mark from a recovery snapshot, or a right
     * or wrong mark from the round's scoring.
     */
    private final Map<String, String> notes = new HashMap<>();
    private LinearLayout list;
    private View card;
    private TextView cardName;
    private UserCheckInfo cardUser;
    /**
     * Each row's uid is compared to this; the matching row gets the chooser mark.
     */
    private String selectUid = "";

    /**
     * The mode is stored in the arguments under "mode".
     */
    public static PeopleFragment newInstance(int mode) {
        PeopleFragment fragment = new PeopleFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.room_people_fragment, container, false);
        list = (LinearLayout) view.findViewById(R.id.room_people_list);
        card = view.findViewById(R.id.room_people_card);
        cardName = (TextView) view.findViewById(R.id.room_people_card_name);
        view.findViewById(R.id.room_people_card_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card hides before the callback, whether or not a friend request goes out.
                card.setVisibility(View.GONE);
                if (listener != null && cardUser != null) {
                    listener.onApplyFriend(cardUser);
                }
            }
        });
        // Draws any players, states and notes set before the view existed; until then show()
        // returns at once.
        show();
        return view;
    }

    public void setPlayers(List<RoomMemberInfo> players) {
        members.clear();
        if (players != null) {
            members.addAll(players);
        }
        show();
    }

    public void removePlayer(String uid) {
        // Walks backwards so removing one entry does not skip the next, and every entry with that
        // uid goes.
        for (int i = members.size() - 1; i >= 0; i--) {
            if (members.get(i).getUid().equals(uid)) {
                members.remove(i);
            }
        }
        show();
    }

    /** state "1": the player's link is down, "0": back. */
    public void setConnectionState(String uid, String state) {
        // Any state is stored, but show() only counts "1" as offline, so "0" brings the player
        // back.
        offline.put(uid, state);
        show();
    }

    public void showUserCard(UserCheckInfo user) {
        cardUser = user;
        // Before the view exists only cardUser is kept; the card does not appear later on its own.
        if (card != null) {
            cardName.setText(user.getUserName());
            card.setVisibility(View.VISIBLE);
        }
    }

    /** Members a recovery snapshot listed, with whether they are out. */
    public void addPeopleInfos(List<RoomMemberData> people) {
        for (RoomMemberData person : people) {
            // Only "1" adds the out mark; members not out leave any note they already have.
            if (person != null && "1".equals(person.getIsOut())) {
                notes.put(person.getUid(), getString(R.string.room_member_out));
            }
        }
        show();
    }

    /** Marks the telepathy round's chooser ("" for none). */
    public void setSelectUid(String uid) {
        selectUid = uid;
        show();
    }

    /** A guesser's scored answer. */
    public void addScore(RoomMember member) {
        // Only the exact string "true" counts as right; anything else, null included, is marked
        // wrong.
        notes.put(member.getUid(), getString("true".equals(member.getIsRight()) ? R.string.room_member_right
                : R.string.room_member_wrong));
        show();
    }

    /** A new round: the last round's marks go. */
    public void clearScores() {
        // Removing from the values view drops whole map entries: every note equal to the right or
        // wrong text goes, while out marks stay.
        notes.values().removeAll(Arrays.asList(getString(R.string.room_member_right), getString(R.string.room_member_wrong)));
        show();
    }

    private void show() {
        if (list == null) {
            return;
        }
        // Rows are thrown away and inflated again on every change.
        list.removeAllViews();
        for (final RoomMemberInfo member : members) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.room_people_item, list, false);
            String note = notes.get(member.getUid());
            // Example: an offline "Ann" marked wrong who is the chooser reads as the offline
            // format of Ann, then " " plus the wrong mark, then " " plus the chooser mark.
            row.setText(getString("1".equals(offline.get(member.getUid())) ? R.string.room_member_offline
                    : R.string.room_member, member.getUserName()) + (note == null ? "" : " " + note)
                    + (member.getUid().equals(selectUid) ? " " + getString(R.string.room_member_chooser) : ""));
            // Gives each row a tag built from its uid, so it can be found by tag.
            row.setTag("member_" + member.getUid());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCheckUser(member);
                    }
                }
            });
            list.addView(row);
        }
    }
}
