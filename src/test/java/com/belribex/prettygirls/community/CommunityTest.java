/*
 * Walks the community screens the way a user reaches them, from the launcher's splash through the
 * hub, while GameServerStub, BrokerStub and FriendRouterStub answer on real threads. setUp signs
 * the user in through UserPrefs and the user_prefs store, and it registers a TopicListener that
 * records the topics the broker confirmed. tearDown removes that listener and drops the realtime
 * link before stopping the servers. Tests read GameServerStub.State and RECEIVED to see what
 * reached the server, wait for replies with waitFor, and lay lists out by hand so their rows exist
 * to click. The helpers build on each other: community opens the loaded feed, myMoments goes on to
 * the moments page, and likes opens a post's likers.
 */
package com.belribex.prettygirls.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.community.fragment.CommentFragment;
import com.belribex.prettygirls.community.message.UserMessageActivity;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.friend.FriendProfileActivity;
import com.belribex.stub.BrokerStub;
import com.belribex.stub.FriendRouterStub;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import static com.belribex.prettygirls.StartProgram.field;
import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community, opened from the hub as the program does, against the game server's stand-in, as
 * the signed-in user u1001 (Lily).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {
    /**
     * The user's apply inbox; answers to friend requests arrive on it, so tests wait for its
     * subscription before applying.
     */
    private static final String APPLY_INBOX = "dg/user/inbox/u1001/friend/apply";
    /** The topics whose subscription the broker confirmed to the app's link. */
    private final Set<String> confirmed = ConcurrentHashMap.newKeySet();
    /**
     * Adds every topic in each confirmation to confirmed, which the waits read from the test
     * thread; the concurrent set allows the two to run at once.
     */
    private final ConnectionManager.TopicListener topics = subscribed -> confirmed.addAll(Arrays.asList(subscribed));

    @Before
    public void setUp() throws Exception {
        // State is static, so it is reset before each test, dropping posts, likes and flags left
        // by earlier tests.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        BrokerStub.start();
        FriendRouterStub.start();
        Context app = RuntimeEnvironment.getApplication();
        UserPrefs.setToken(app, "bound-token-7d41");
        UserPrefs.setLoginState(app, "true");
        // commit writes synchronously, so the uid is stored before any screen reads it.
        app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putString("uid", "u1001").commit();
        ConnectionManager.getInstance().addTopicListener(topics);
    }

    @After
    public void tearDown() throws Exception {
        // The listener is removed first, so later confirmations no longer reach this test's set.
        ConnectionManager.getInstance().removeTopicListener(topics);
        // the screens opened the app's one realtime link: it is left as a test found it
        com.belribex.prettygirls.connection.ConnectionManager.getInstance().clearSubscriptions();
        com.belribex.prettygirls.connection.ConnectionManager.getInstance().disconnect();
        GameServerStub.stop();
        FriendRouterStub.stop();
        BrokerStub.stop();
    }

    /**
     * Runs the main looper for millis of its clock in 50 ms steps, sleeping 10 ms of real time per
     * step so the server threads can answer; unlike waitFor, it has no condition that ends it
     * early.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The splash, the hub, its community entry: the community screen, its feed loaded. */
    private static CommunityMainActivity community() throws Exception {
        // The launcher intent starts the splash, and nextScreen gives it up to 10 s of looper time
        // to start the hub.
        Activity splash = StartProgram.launch(StartProgram.launcherIntent());
        Activity hub = StartProgram.launch(StartProgram.nextScreen(splash, 10000));
        hub.getWindow().getDecorView().findViewWithTag("community").performClick();
        CommunityMainActivity community = (CommunityMainActivity) next(hub);
        RecyclerView feed = (RecyclerView) community.findViewById(R.id.community_feed);
        // Waiting for a non-empty feed means the row() calls that follow find rows to lay out.
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        return community;
    }

    /** The screen that screen started last, running. */
    private static Activity next(Activity screen) throws Exception {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // If nothing was started, the message names the screen, rather than launch failing on a
        // null intent.
        assertNotNull("nothing started from " + screen, intent);
        return StartProgram.launch(intent);
    }

    /** The list laid out at 720x1200, its row at position. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout, so measuring and laying out at
        // 720×1200 first lets findViewHolderForAdapterPosition find the rows that fit; a row
        // outside that area gives null, and itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Searches the server's posts one by one for the matching communityId and returns null when
     * none matches.
     */
    private static JsonObject post(String communityId) {
        for (JsonObject p : GameServerStub.State.posts) {
            if (p.get("communityId").getAsString().equals(communityId)) {
                return p;
            }
        }
        return null;
    }

    /** The community's friends tab, its "my moments" row: my moments page, loaded. */
    private static FriendMomentActivity myMoments() throws Exception {
        CommunityMainActivity community = community();
        community.findViewById(R.id.community_tab_friends).performClick();
        row((RecyclerView) community.findViewById(R.id.community_friends), 0).performClick();
        FriendMomentActivity moments = (FriendMomentActivity) next(community);
        RecyclerView list = (RecyclerView) moments.findViewById(R.id.x8);
        // The null check keeps the wait from throwing while the list has no adapter yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return moments;
    }

    @Test
    public void theFeedLoadsEveryonesPostsNewestFirst() throws Exception {
        CommunityMainActivity community = community();
        RecyclerView feed = (RecyclerView) community.findViewById(R.id.community_feed);
        // The reset State holds three posts; row 0 has 2 likes and row 1 has 1.
        waitFor(() -> feed.getAdapter().getItemCount() == 3);
        assertEquals(3, feed.getAdapter().getItemCount());
        assertEquals("赞(2)", text(row(feed, 0), R.id.community_like_count));
        assertEquals("赞(1)", text(row(feed, 1), R.id.community_like_count));
    }

    @Test
    public void withoutTheServerTheFeedReportsTheNetwork() throws Exception {
        Activity splash = StartProgram.launch(StartProgram.launcherIntent());
        Activity hub = StartProgram.launch(StartProgram.nextScreen(splash, 10000));
        // The server stops only after the hub is up, so the community's first feed request is the
        // first to find it gone.
        GameServerStub.stop();
        hub.getWindow().getDecorView().findViewWithTag("community").performClick();
        CommunityMainActivity community = (CommunityMainActivity) next(hub);
        waitFor(() -> community.getString(R.string.kb).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) community.findViewById(R.id.community_feed)).getAdapter().getItemCount());
        assertEquals(community.getString(R.string.kb), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLikeAndItsUnlikeReachTheServerAndShow() throws Exception {
        CommunityMainActivity community = community();
        RecyclerView feed = (RecyclerView) community.findViewById(R.id.community_feed);
        // Row 1 is post c102 with one like; the user's like raises it to 2 and puts u1001 among
        // its likers on the server.
        row(feed, 1).findViewById(R.id.community_like).performClick();
        waitFor(() -> "赞(2)".equals(text(row(feed, 1), R.id.community_like_count)));
        assertTrue(post("c102").getAsJsonArray("likers").contains(new JsonPrimitive("u1001")));
        assertEquals("赞(2)", text(row(feed, 1), R.id.community_like_count));
        assertEquals("♥", text(row(feed, 1), R.id.community_like));

        // A second click on the same control takes the count back down to 1 and removes u1001 from
        // the likers.
        row(feed, 1).findViewById(R.id.community_like).performClick();
        waitFor(() -> "赞(1)".equals(text(row(feed, 1), R.id.community_like_count)));
        assertFalse(post("c102").getAsJsonArray("likers").contains(new JsonPrimitive("u1001")));
        assertEquals("赞(1)", text(row(feed, 1), R.id.community_like_count));
    }

    @Test
    public void aPostIsRefusedWhenTooLongOrEmptyAndAGoodOneIsPublishedAndListed() throws Exception {
        CommunityMainActivity community = community();
        community.findViewById(R.id.community_publish).performClick();
        PublishActivity publish = (PublishActivity) next(community);
        // publishing needs the sensitive-word list, whose reply shows nothing
        waitFor(() -> field(publish, "sensitiveWordFilter") != null);
        EditText text = (EditText) publish.findViewById(R.id.ez);

        // 251 copies of 花 put the counter at 1004/1000, so each copy counts 4 toward the limit of
        // 1000.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 251; i++) {
            tooLong.append('花');
        }
        text.setText(tooLong);
        assertEquals("1004/1000", ((TextView) publish.findViewById(R.id.a6q)).getText().toString());
        publish.findViewById(R.id.a8e).performClick();
        waitFor(() -> "文字超长了哦~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("文字超长了哦~", ShadowToast.getTextOfLatestToast());

        // Text made only of spaces is refused just as empty text is.
        text.setText("   ");
        publish.findViewById(R.id.a8e).performClick();
        // refused on the spot: no reply or screen change to wait for, only time for a stray upload
        settle(1000);
        // Neither refused attempt sent an upload to the server.
        assertNull(GameServerStub.RECEIVED.get("uploadPost"));

        text.setText("Spring garden party");
        publish.findViewById(R.id.a8e).performClick();
        waitFor(() -> "发表成功啦～".equals(ShadowToast.getTextOfLatestToast()));
        // The accepted text reaches the server as the content field of the upload.
        assertEquals("Spring garden party", GameServerStub.RECEIVED.get("uploadPost").get("content"));
        assertEquals("发表成功啦～", ShadowToast.getTextOfLatestToast());

        // After publishing, the screen starts the community again with tab extra 1; launching that
        // intent shows the feed with the new post first, 4 posts in all.
        Intent back = shadowOf(publish).getNextStartedActivity();
        assertEquals(CommunityMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("tab", 0));
        CommunityMainActivity listed = (CommunityMainActivity) StartProgram.launch(back);
        RecyclerView feed = (RecyclerView) listed.findViewById(R.id.community_feed);
        waitFor(() -> feed.getAdapter().getItemCount() == 4);
        assertEquals(4, feed.getAdapter().getItemCount());
        assertTrue(((TextView) ((android.view.ViewGroup) row(feed, 0)).getChildAt(1)).getText().toString()
                .contains("Spring garden party"));
    }

    /**
     * The rankings screen loads its lists up front but shows the others only on tap, so each tap
     * waits until the matching page field, read by reflection, has been filled.
     */
    @Test
    public void theRankingsShowBothListsAndLastWeek() throws Exception {
        FriendMomentActivity moments = myMoments();
        moments.findViewById(R.id.t6).performClick();
        RankListActivity ranks = (RankListActivity) next(moments);
        RecyclerView list = (RecyclerView) ranks.findViewById(R.id.yb);
        // opened from the moments page: the likes ranking
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && "42".equals(text(ranks.getWindow().getDecorView(), R.id.a51)));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("42", text(ranks.getWindow().getDecorView(), R.id.a51));
        assertEquals(ranks.getString(R.string.md), text(ranks.getWindow().getDecorView(), R.id.a6l));

        // the other ranking and last week's show only when tapped: their replies must be in
        waitFor(() -> field(ranks, "popularPage") != null);
        ranks.findViewById(R.id.a6p).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("860", text(ranks.getWindow().getDecorView(), R.id.a51));

        waitFor(() -> field(ranks, "popularWeekPage") != null && field(ranks, "likeWeekPage") != null);
        ranks.findViewById(R.id.a_t).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(ranks.getString(R.string.mi), text(ranks.getWindow().getDecorView(), R.id.a6l));
    }

    @Test
    public void theMessagesListShowsMyMessagesAndOpensTheirPost() throws Exception {
        FriendMomentActivity moments = myMoments();
        moments.findViewById(R.id.t5).performClick();
        UserMessageActivity messages = (UserMessageActivity) next(moments);
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.zr);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, messages.findViewById(R.id.a7p).getVisibility());
        assertTrue(((SmartRefreshLayout) messages.findViewById(R.id.u0)).isLoadmoreFinished());

        row(list, 0).performClick();
        waitFor(() -> {
            CommentFragment shown = messages.findFragment(CommentFragment.class.getName());
            return shown != null && shown.isShown && "My spring look".equals(text(shown.getView(), R.id.comment_content));
        });
        CommentFragment panel = messages.findFragment(CommentFragment.class.getName());
        assertTrue(panel.isShown);
        assertEquals("My spring look", text(panel.getView(), R.id.comment_content));
    }

    /** The likes list of the feed's first post, loaded, on the realtime link with my apply inbox subscribed. */
    private RecyclerView likes(CommunityMainActivity community) throws Exception {
        // Clicking the like count of row 0 opens the likers of that post, which the server sees as
        // c103.
        row((RecyclerView) community.findViewById(R.id.community_feed), 0)
                .findViewById(R.id.community_like_count).performClick();
        RecyclerView list = (RecyclerView) next(community).findViewById(R.id.z5);
        // Both conditions must hold before any friend button is clicked: the answer comes on
        // APPLY_INBOX, so a subscription not yet confirmed would miss it; the seen text reports
        // both when the wait times out.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && confirmed.contains(APPLY_INBOX),
                () -> "for 2 likers and " + APPLY_INBOX + " confirmed; saw " + list.getAdapter().getItemCount()
                        + " likers, topics confirmed " + confirmed);
        return list;
    }

    /** Waits for the row's friend button to read 已申请, the friend router's answer on my apply inbox. */
    private void waitApplied(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> "已申请".equals(friendButton(list, position).getText().toString()),
                () -> "for row " + position + " to read 已申请; it reads " + friendButton(list, position).getText()
                        + ", topics confirmed " + confirmed);
    }

    /** The friend button of the list's row at position. */
    private static TextView friendButton(RecyclerView list, int position) {
        // The row's third child is taken as its friend button, so the position of that child in
        // the row layout matters.
        return (TextView) ((android.view.ViewGroup) row(list, position)).getChildAt(2);
    }

    @Test
    public void theLikesListShowsWhoLikedAPost() throws Exception {
        CommunityMainActivity community = community();
        RecyclerView list = likes(community);
        // The likers request named the first post in the feed.
        assertEquals("c103", GameServerStub.RECEIVED.get("getLikeList").get("communityId"));
        assertEquals("赞(2)", text(list.getRootView(), R.id.a6t));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("加好友", friendButton(list, 0).getText().toString());

        // Coco's home page, opened from the list and closed, leaves the list the friend replies.
        row(list, 0).performClick();
        // The profile opened from row 0 runs through its full lifecycle to destroy; afterwards the
        // list must still hold its inbox subscription for the apply below.
        Robolectric.buildActivity(FriendProfileActivity.class,
                shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup().pause().stop().destroy();
        friendButton(list, 0).performClick();
        waitApplied(list, 0);

        // The second liker's page, opened with the link down and the friend server closed, closes
        // on its notice without the inbox it never took: the list still gets its reply.
        ConnectionManager.getInstance().disconnect();
        // With the link down and the friend server closed, the second profile comes up with a
        // notice instead of taking the inbox.
        GameServerStub.State.friendServerClosed = true;
        row(list, 1).performClick();
        ActivityController<FriendProfileActivity> home = Robolectric.buildActivity(FriendProfileActivity.class,
                shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup();
        // The notice's positive button finishes the profile; waitFor polls isFinishing before the
        // controller tears the profile down.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(home.get()::isFinishing);
        home.pause().stop().destroy();
        GameServerStub.State.friendServerClosed = false;
        // confirmed is emptied before reconnecting, so the wait below needs a fresh confirmation
        // of the inbox rather than the old one.
        confirmed.clear();
        ConnectionManager.getInstance().connect();
        waitFor(() -> confirmed.contains(APPLY_INBOX),
                () -> "for " + APPLY_INBOX + " confirmed again; topics confirmed " + confirmed);
        // The second row still offers 加好友 after the failed visit to the profile.
        assertEquals("加好友", friendButton(list, 1).getText().toString());
        friendButton(list, 1).performClick();
        waitApplied(list, 1);
        // The list opened again shows the request the server keeps.
        assertEquals("已申请", friendButton(likes(community), 0).getText().toString());
    }

    @Test
    public void pullingTheMessagesDownReloadsThemAndShowsTheRefreshFinished() throws Exception {
        FriendMomentActivity moments = myMoments();
        moments.findViewById(R.id.t5).performClick();
        UserMessageActivity messages = (UserMessageActivity) next(moments);
        waitFor(() -> ((RecyclerView) messages.findViewById(R.id.zr)).getAdapter().getItemCount() == 2);
        SmartRefreshLayout refresh = (SmartRefreshLayout) messages.findViewById(R.id.u0);
        // Layout at 720×1200 gives the refresh layout a real size to drag within.
        refresh.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        refresh.layout(0, 0, 720, 1200);
        // Removing the earlier getMessages record makes the wait see only the request that the
        // pull sends.
        GameServerStub.RECEIVED.remove("getMessages");
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN at y 100, then moves to 130, 300 and 500 at 20 ms apart, drags the content 400 px
        // down.
        int[] ys = {100, 130, 300, 500};
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, 300, ys[i], 0));
        }
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 300, 500, 0));
        // the pull started a refresh, which ends when the reload's reply is handled
        waitFor(() -> GameServerStub.RECEIVED.containsKey("getMessages") && !refresh.isRefreshing());
        // The reload asks again for page 1.
        assertEquals("1", GameServerStub.RECEIVED.get("getMessages").get("page"));
        assertFalse(refresh.isRefreshing());
        com.belribex.prettygirls.community.widget.LoadingHeader header = null;
        // The last LoadingHeader among the layout's children is taken as the header; if none is
        // found, the assertion below throws on null.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof com.belribex.prettygirls.community.widget.LoadingHeader) {
                header = (com.belribex.prettygirls.community.widget.LoadingHeader) refresh.getChildAt(i);
            }
        }
        assertEquals("刷新完成", header.getText().toString());
    }
}
