/*
 * Drives the square's two live games, memory and telepathy, from the square's entrances into
 * MemoryActivity and TelepathyActivity rooms through GameServerStub, BrokerStub and GameRoomStub,
 * with SquareTest.Peer playing a second user, peer1. Each test signs in as u1 and registers a
 * topic listener that records every subscription the broker confirms. The tests wait on those
 * confirmations before acting, so that messages are sent only once the app subscribes to the
 * topics they use. Further tests leave a match before the server answers, lose the link before the
 * game starts, and rejoin a running game from its snapshot after the broker restarts.
 */
package com.belribex.prettygirls.square;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.square.gameroom.ChatFragment;
import com.belribex.prettygirls.square.gameroom.MemoryActivity;
import com.belribex.prettygirls.square.gameroom.PeopleFragment;
import com.belribex.prettygirls.square.gameroom.ResultFragment;
import com.belribex.prettygirls.square.gameroom.TelepathyActivity;
import com.belribex.stub.BrokerStub;
import com.belribex.stub.GameRoomStub;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import static com.belribex.prettygirls.square.SquareTest.settle;
import static com.belribex.prettygirls.square.SquareTest.text;
import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The square's two live games, entered from the square as the program does, against the
 * game-room stand-in on the broker, with a second player of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameRoomTest {
    /**
     * Set only by peerJoins, so it stays null in tests that never add a second player; teardown
     * checks for that.
     */
    private SquareTest.Peer peer;
    /** The topics whose subscription the broker has confirmed. */
    private final List<String> confirmed = new CopyOnWriteArrayList<>();
    /**
     * Each confirmed topic is appended in full and duplicates are kept; tests only ask whether a
     * topic is present.
     */
    private final ConnectionManager.TopicListener topics = t -> confirmed.addAll(Arrays.asList(t));

    @Before
    public void startServers() throws Exception {
        // Resetting before start gives each test the same server state, whatever the previous test
        // left.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        BrokerStub.start();
        GameRoomStub.start();
        // The display names for u1 and peer1 are what the ready board and people list are checked
        // for.
        GameRoomStub.NAMES.put("u1", "小美");
        GameRoomStub.NAMES.put("peer1", "小丽");
        SquareTest.signIn("u1");
        // Added after signIn, so topics confirmed during sign-in are not recorded; the tests wait
        // only for topics subscribed later.
        ConnectionManager.getInstance().addTopicListener(topics);
    }

    @After
    public void stopServers() throws Exception {
        // Screens close first, so activities stop while the connection and servers are still up.
        SquareTest.closeScreens();
        // ConnectionManager is a singleton; without removal, listeners from earlier tests would
        // pile up and keep filling their old lists.
        ConnectionManager.getInstance().removeTopicListener(topics);
        if (peer != null) {
            peer.close();
        }
        // Clearing subscriptions before disconnecting leaves the singleton with none for the next
        // test.
        ConnectionManager.getInstance().clearSubscriptions();
        ConnectionManager.getInstance().disconnect();
        // Servers stop in the reverse order of their start.
        GameRoomStub.stop();
        BrokerStub.stop();
        GameServerStub.stop();
    }

    /** The square, its game panel of the entrance, and the match: the room the square opens. */
    private Activity matchFromSquare(SquareActivity square, int entrance, String roomTopics) throws Exception {
        square.findViewById(entrance).performClick();
        // The match answer arrives on u1's room info inbox, so the match button is pressed only
        // once that subscription is confirmed.
        waitFor(() -> confirmed.contains("dg/user/inbox/u1/room/info"));
        SquareFragment panel = square.findFragment(SquareFragment.class.getName());
        panel.getView().findViewById(R.id.square_match).performClick();
        // A one-slot array lets the lambda store the intent, since a lambda may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is kept in the same poll
        // that finds it.
        waitFor(() -> (next[0] = shadowOf(square).getNextStartedActivity()) != null);
        Activity room = SquareTest.launch(next[0]);
        // roomTopics is a prefix; for "dg/memory/m1/" this waits for "dg/memory/m1/progress" and
        // "dg/memory/m1/session" before the room is returned.
        waitFor(() -> confirmed.contains(roomTopics + "progress") && confirmed.contains(roomTopics + "session"));
        return room;
    }

    private void peerJoins(String game) throws Exception {
        // peer1 asks to be matched with a gameType, e.g. {"gameType":"memory"}, and counts as
        // placed once it has something on its own room info topic.
        peer = new SquareTest.Peer("peer1");
        peer.send("dg/square/match/peer1", "{\"gameType\":\"" + game + "\"}");
        waitFor(() -> peer.got("dg/user/inbox/peer1/room/info"));
    }

    private static void screenshot(Activity room) throws Exception {
        // The file is named after the activity's simple name, e.g.
        // target/screenshots/MemoryActivity.png, so a later screenshot of the same activity
        // overwrites it.
        StartProgram.screenshot(room, new File("target/screenshots/" + room.getClass().getSimpleName() + ".png"));
    }

    @Test
    public void aMemoryRoundIsPlayedToItsResult() throws Exception {
        SquareActivity square = SquareTest.openSquare();
        // The room id m1 and the topic prefix are the ones GameRoomStub hands out for memory.
        MemoryActivity room = (MemoryActivity) matchFromSquare(square, R.id.m7, "dg/memory/m1/");
        assertEquals("m1", room.roomId);
        // The ready board lists the player; the second player joins and both are ready.
        waitFor(() -> text(room, R.id.ready_members).contains("小美"));
        peerJoins("memory");
        // peer1 declares itself ready in the room's ready topic with readyType 1.
        peer.send("dg/memory/m1/ready/peer1", "{\"readyType\":1,\"postype\":\"2\"}");
        waitFor(() -> text(room, R.id.ready_members).contains("小丽"));

        // The game starts: the subject to memorize, then the answer stage with the wardrobe.
        waitFor(() -> "记忆阶段".equals(text(room, R.id.a_y)));
        assertEquals(View.VISIBLE, room.findViewById(R.id.a4v).getVisibility());
        // Waiting for item_6002 as well makes sure the wardrobe's items are in before they are
        // clicked by tag; findViewWithTag would return null before that.
        waitFor(() -> "答题阶段".equals(text(room, R.id.a_y)) && wardrobeItem(room, "item_6002") != null);
        ChatFragment wardrobe = room.findFragment(ChatFragment.class.getName());
        assertTrue(MemoryActivity.isFragmentShown(wardrobe));
        wardrobe.getView().findViewWithTag("item_5001").performClick();
        wardrobe.getView().findViewWithTag("item_6002").performClick();
        // Lets rendering finish so the screenshot shows the selected items.
        settle(1000);
        screenshot(room);
        wardrobe.getView().findViewById(R.id.wardrobe_submit).performClick();

        // The own score shows at once; the peer's comes with its hand-in.
        waitFor(() -> "结果".equals(text(room, R.id.a_y)));
        ResultFragment result = room.findFragment(ResultFragment.class.getName());
        assertEquals("100分 2/2", ((TextView) result.getView().findViewById(R.id.room_result_score)).getText().toString());
        // The hand-in goes to the round's send/dressup topic with both ids in the order they were
        // clicked and skip "0".
        assertTrue(GameRoomStub.RECEIVED.toString().contains("dg/memory/m1/m1g1/1/send/dressup/u1 {\"dressupIdList\":[\"5001\",\"6002\"],\"skip\":\"0\"}"));
        // peer1 hands in only one of the two items.
        peer.send("dg/memory/m1/m1g1/1/send/dressup/peer1", "{\"dressupIdList\":[\"5001\"],\"skip\":\"0\"}");

        // All handed in: the round's scores, then the game's end with the ranking.
        RecyclerView players = (RecyclerView) room.findViewById(R.id.yz);
        // The end dialog is told apart from other dialogs by its end_rank view, so an earlier
        // dialog being latest does not satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.end_rank) != null);
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals("第1名 100分", ((TextView) end.findViewById(R.id.end_rank)).getText().toString());
        assertEquals(2, players.getAdapter().getItemCount());
        assertTrue(peer.got("\"msgType\":\"skip_dressup\""));
        assertTrue(peer.got("50"));

        // A friend request to the other player goes to the server and is confirmed.
        end.findViewById(R.id.end_friends).findViewWithTag("friend_peer1").performClick();
        // end_apply becomes visible only after the server has confirmed the friend request.
        waitFor(() -> ((TextView) end.findViewById(R.id.end_apply)).getVisibility() == View.VISIBLE);
        // Quitting leaves the room.
        end.findViewById(R.id.end_quit).performClick();
        // isFinishing is checked right after the click, with no wait.
        assertTrue(room.isFinishing());
    }

    @Test
    public void aTelepathyRoundIsPlayedToItsReveal() throws Exception {
        SquareActivity square = SquareTest.openSquare();
        // Telepathy uses entrance m9, room t1 and the "dg/telepathy/t1/" topic prefix.
        TelepathyActivity room = (TelepathyActivity) matchFromSquare(square, R.id.m9, "dg/telepathy/t1/");
        assertEquals("t1", room.roomId);
        peerJoins("telepathy");
        peer.send("dg/telepathy/t1/ready/peer1", "{\"readyType\":1,\"postype\":\"2\"}");

        // The player matched first chooses the subject.
        waitFor(() -> "选题阶段".equals(text(room, R.id.a_y)));
        // When the subject-choosing stage shows, the latest dialog is taken to be the subject
        // picker.
        Dialog subjects = ShadowDialog.getLatestDialog();
        assertNotNull(subjects.findViewById(R.id.subject_list).findViewWithTag("subject_tp1"));
        subjects.findViewById(R.id.subject_list).findViewWithTag("subject_tp1").performClick();

        // Telepathy stage: the chooser dresses the doll, relayed to the guesser.
        waitFor(() -> "感应阶段".equals(text(room, R.id.a_y)));
        assertEquals("想想夏天", text(room, R.id.aa0));
        room.findViewById(R.id.a4t).performClick();
        waitFor(() -> wardrobeItem(room, "item_6002") != null);
        ChatFragment wardrobe = room.findFragment(ChatFragment.class.getName());
        wardrobe.getView().findViewWithTag("item_6002").performClick();
        // The wait ends once peer1 has a message naming receive_dressup_id_json; the next line
        // checks it carried the chosen item's id.
        waitFor(() -> peer.got("receive_dressup_id_json"));
        assertTrue(peer.got("6002"));
        settle(1000);
        screenshot(room);

        // The guesser answers right: the score, then the reveal the chooser sees.
        peer.send("dg/telepathy/t1/t1g1/1/answer/peer1", "{\"optionId\":\"o1\",\"selectSubjectUid\":\"u1\",\"telepathyId\":\"tp1\"}");
        // textOf returns null for a dialog whose first content child is not a TextView;
        // String.valueOf turns that into "null", so startsWith never fails on null.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(textOf(ShadowDialog.getLatestDialog())).startsWith("答案"));
        assertEquals("答案：海边度假，1人猜中，你得5分", textOf(ShadowDialog.getLatestDialog()));
        // The flag sits inside a JSON string in peer1's message, so its quotes arrive
        // backslash-escaped: the literal matches isRight\":\"true\".
        assertTrue(peer.got("\"isRight\\\":\\\"true\\\""));

        // A tap on the other player shows the card; the round's marks go with the next round.
        View people = room.findFragment(PeopleFragment.class.getName()).getView();
        assertEquals("小丽 ✓", ((TextView) people.findViewWithTag("member_peer1")).getText().toString());
        people.findViewWithTag("member_peer1").performClick();
        waitFor(() -> people.findViewById(R.id.room_people_card).getVisibility() == View.VISIBLE);
        assertEquals("小丽", text(room, R.id.room_people_card_name));
        waitFor(() -> "选题阶段".equals(text(room, R.id.a_y)));
        assertEquals("小丽", ((TextView) people.findViewWithTag("member_peer1")).getText().toString());
    }

    @Test
    public void aMatchAnsweredAfterBackOpensNoRoom() throws Exception {
        matchThenLeave(square -> square.onBackPressed());
    }

    @Test
    public void aMatchAnsweredAfterThePanelClosedOpensNoRoom() throws Exception {
        matchThenLeave(square -> square.findViewById(R.id.square_close).performClick());
    }

    /** Starts a memory match, leaves it the given way, and checks that the server's answer opens nothing. */
    private void matchThenLeave(Consumer<SquareActivity> leave) throws Exception {
        SquareActivity square = SquareTest.openSquare();
        square.findViewById(R.id.m7).performClick();
        // The online count is also awaited at 0, so the later change to 1 can only come from this
        // match.
        waitFor(() -> confirmed.contains("dg/user/inbox/u1/room/info") && "0人在线".equals(text(square, R.id.a6y)));
        SquareFragment panel = square.findFragment(SquareFragment.class.getName());
        panel.getView().findViewById(R.id.square_match).performClick();
        leave.accept(square);
        assertEquals("点击匹配开始游戏", ((TextView) panel.getView().findViewById(R.id.square_status)).getText().toString());
        // The server's answer comes (the online count after it) and opens nothing.
        waitFor(() -> "1人在线".equals(text(square, R.id.a6y)));
        // Null means no activity was started by the late answer.
        assertNull(shadowOf(square).getNextStartedActivity());
    }

    /** The item of the shown wardrobe with the given tag, or null. */
    private static View wardrobeItem(BaseActivity room, String tag) {
        ChatFragment wardrobe = room.findFragment(ChatFragment.class.getName());
        // Returns null rather than failing while the wardrobe is absent or hidden, so waits can
        // poll it before the wardrobe opens.
        return wardrobe == null || !BaseActivity.isFragmentShown(wardrobe) ? null : wardrobe.getView().findViewWithTag(tag);
    }

    private static String textOf(Dialog dialog) {
        // Assumes the dialog's content view is a ViewGroup and reads only its first child.
        View content = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        View child = ((android.view.ViewGroup) content).getChildAt(0);
        return child instanceof TextView ? ((TextView) child).getText().toString() : null;
    }

    @Test
    public void theLinkLostBeforeTheStartLeavesTheRoomWithItsResult() throws Exception {
        SquareActivity square = SquareTest.openSquare();
        MemoryActivity room = (MemoryActivity) matchFromSquare(square, R.id.m7, "dg/memory/m1/");
        waitFor(() -> text(room, R.id.ready_members).contains("小美"));

        // The broker stops while the room is still on its ready board.
        BrokerStub.stop();
        waitFor(room::isFinishing);
        // 30002 is the result code the room finishes with when the link is lost.
        assertEquals(30002, shadowOf(room).getResultCode());
        // The square says why the room closed.
        shadowOf(square).receiveResult(shadowOf(square).peekNextStartedActivityForResult() == null
                ? new Intent(square, MemoryActivity.class) : shadowOf(square).peekNextStartedActivityForResult().intent,
                30002, null);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络已断开，已退出房间", shadowOf(tip).getMessage().toString());
    }

    @Test
    public void aRoomIsRejoinedFromItsSnapshotAfterTheLinkReturns() throws Exception {
        SquareActivity square = SquareTest.openSquare();
        MemoryActivity room = (MemoryActivity) matchFromSquare(square, R.id.m7, "dg/memory/m1/");
        peerJoins("memory");
        peer.send("dg/memory/m1/ready/peer1", "{\"readyType\":1,\"postype\":\"2\"}");
        waitFor(() -> "答题阶段".equals(text(room, R.id.a_y)));

        // The link drops during the game and comes back once the game's server is on the broker
        // again (a real one stays there all along); the room asks for its snapshot.
        BrokerStub.stop();
        // The drop must be seen before disconnect, so the manager is not still reconnecting when
        // the broker comes back.
        waitFor(() -> !ConnectionManager.getInstance().isConnected());
        ConnectionManager.getInstance().disconnect();
        BrokerStub.start();
        // A throwaway client sends a recover request until GameRoomStub records it, proving
        // GameRoomStub is subscribed on the restarted broker before the app reconnects.
        SquareTest.Peer probe = new SquareTest.Peer("probe");
        waitFor(() -> {
            try {
                probe.send("dg/room/get/recover/probe", "{}");
            } catch (Exception e) {
                // The lambda cannot throw the checked exception, so it is wrapped.
                throw new IllegalStateException(e);
            }
            return GameRoomStub.RECEIVED.toString().contains("dg/room/get/recover/probe");
        });
        probe.close();
        ConnectionManager.getInstance().connect();
        // After reconnecting, the room sends its recover request as u1.
        waitFor(() -> GameRoomStub.RECEIVED.toString().contains("dg/room/get/recover/u1"));
        waitFor(() -> "答题阶段".equals(text(room, R.id.a_y))
                && room.roomDetail != null && room.roomDetail.getPeopleList().size() == 2);
        ChatFragment wardrobe = room.findFragment(ChatFragment.class.getName());
        assertTrue(MemoryActivity.isFragmentShown(wardrobe));
        // The game goes on: a hand-in is scored.
        waitFor(() -> wardrobeItem(room, "item_5001") != null);
        wardrobe.getView().findViewWithTag("item_5001").performClick();
        wardrobe.getView().findViewById(R.id.wardrobe_submit).performClick();
        waitFor(() -> "结果".equals(text(room, R.id.a_y)));
    }
}
