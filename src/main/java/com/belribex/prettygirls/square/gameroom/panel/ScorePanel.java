/*
 * Draws the ready room's board over the activity's screen. The panel inflates itself into the
 * content view, hidden, and keeps its own member list plus the start count, auto start and privacy
 * settings. Each setter updates that state and calls show(), which rewrites the info line and the
 * member lines from all of it together. The chat button calls the listener. The leave button calls
 * exitRoom on a MemoryActivity or TelepathyActivity, and does nothing for any other activity.
 */
package com.belribex.prettygirls.square.gameroom.panel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.prettygirls.square.gameroom.MemoryActivity;
import com.belribex.prettygirls.square.gameroom.TelepathyActivity;
import com.belribex.prettygirls.square.gameroom.entity.DeleteMemberEvent;
import com.belribex.prettygirls.square.gameroom.entity.MemberExitEvent;
import com.belribex.prettygirls.square.gameroom.entity.MemberReadyInfo;
import com.belribex.prettygirls.square.gameroom.entity.RoomMemberInfo;
import com.belribex.prettygirls.square.gameroom.entity.RoomSettingEvent;
import com.belribex.prettygirls.square.gameroom.entity.UserCheckInfo;
import com.cameras.prettygirls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ready room's board, laid over the room screen: the members and who is ready, how many
 * players start a game (and the auto start), a chat button (the listener) and a leave button.
 */
public class ScorePanel {
    public interface Listener {
        void onAction();
    }

    public final View view;
    private final Activity activity;
    private final TextView infoText;
    private final TextView membersText;
    private final TextView cardText;
    private final List<RoomMemberInfo> members = new ArrayList<>();
    /**
     * Defaults used until the room's settings arrive through the setters.
     */
    private int startGameNum = 3;
    private String isAuto = "0";
    private int autoStartNum = 6;
    private int autoStartWaitTime = 5;
    private String privateType = "0";

    public ScorePanel(final Activity activity, final Listener listener) {
        this.activity = activity;
        // android.R.id.content is the activity's content frame; adding the panel last puts it
        // above the room screen.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        view = LayoutInflater.from(activity).inflate(R.layout.room_ready_panel, content, false);
        content.addView(view);
        // Starts hidden; the texts stay empty until a setter first calls show().
        view.setVisibility(View.GONE);
        infoText = (TextView) view.findViewById(R.id.ready_info);
        membersText = (TextView) view.findViewById(R.id.ready_members);
        cardText = (TextView) view.findViewById(R.id.ready_card);
        view.findViewById(R.id.ready_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction();
            }
        });
        view.findViewById(R.id.ready_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these two activities can leave from here.
                if (activity instanceof MemoryActivity) {
                    ((MemoryActivity) activity).exitRoom();
                } else if (activity instanceof TelepathyActivity) {
                    ((TelepathyActivity) activity).exitRoom();
                }
            }
        });
    }

    public void setShown(boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * True only while VISIBLE; GONE counts as not shown.
     */
    public boolean isShown() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void setStartGameNum(int startGameNum) {
        this.startGameNum = startGameNum;
        show();
    }

    public void setAutoStart(String isAuto, int autoStartNum, int autoStartWaitTime) {
        this.isAuto = isAuto;
        this.autoStartNum = autoStartNum;
        this.autoStartWaitTime = autoStartWaitTime;
        show();
    }

    public void setPlayers(List<RoomMemberInfo> players) {
        members.clear();
        if (players != null) {
            members.addAll(players);
        }
        show();
    }

    public void addPlayer(RoomMemberInfo member) {
        // Dropping any entry with the same uid first means a re-join replaces the old entry and
        // moves it to the end.
        remove(member.getUid());
        members.add(member);
        show();
    }

    public void removeMember(MemberExitEvent event) {
        remove(event.getExitUid());
        show();
    }

    public void deleteMember(DeleteMemberEvent event) {
        remove(event.getDeleteToUid());
        show();
    }

    public void updateMemberReady(MemberReadyInfo info) {
        // Behaves the same as updateReady.
        updateReady(info);
    }

    public void updateReady(MemberReadyInfo info) {
        // A null event is ignored.
        if (info == null) {
            return;
        }
        for (RoomMemberInfo member : members) {
            // Every member with that uid gets the new type; an unknown uid changes nothing but the
            // panel is still redrawn.
            if (member.getUid().equals(info.getUid())) {
                member.setReadyType(info.getReadyType());
            }
        }
        show();
    }

    public void applySetting(RoomSettingEvent event) {
        privateType = event.getPrivateType();
        show();
    }

    public void showUserCard(UserCheckInfo user) {
        // Only the name is shown; nothing here hides the card again.
        cardText.setText(user.getUserName());
        cardText.setVisibility(View.VISIBLE);
    }

    private void remove(String uid) {
        // Walks backwards so removing one entry does not skip the next, and every entry with that
        // uid goes.
        for (int i = members.size() - 1; i >= 0; i--) {
            if (members.get(i).getUid().equals(uid)) {
                members.remove(i);
            }
        }
    }

    private void show() {
        // Runs whether or not the panel is shown, so it is current when shown.
        int ready = 0;
        StringBuilder names = new StringBuilder();
        for (RoomMemberInfo member : members) {
            boolean isReady = "1".equals(member.getReadyType());
            ready += isReady ? 1 : 0;
            names.append(activity.getString(isReady ? R.string.ready_member_ready : R.string.ready_member,
                    member.getUserName())).append('\n');
        }
        // Example: 4 members, 2 with ready type "1", start count 3 fills ready_info with 2, 4 and
        // 3.
        String info = activity.getString(R.string.ready_info, ready, members.size(), startGameNum);
        // Only "1" adds the auto start line, with its player count and wait time.
        if ("1".equals(isAuto)) {
            info += "\n" + activity.getString(R.string.ready_auto, autoStartNum, autoStartWaitTime);
        }
        if ("1".equals(privateType)) {
            info += "\n" + activity.getString(R.string.ready_private);
        }
        infoText.setText(info);
        // trim drops the final newline; no members leave the list empty.
        membersText.setText(names.toString().trim());
    }
}
