/*
 * Drives the friend screens under Robolectric. Each test starts from the launcher intent through
 * StartProgram, reaches a home page with openHome, and acts on views by their ids. An MqttClient
 * made by peer plays a second user and records what it gets in peerGot. The topics listener
 * records which subscriptions ConnectionManager confirmed, and waitFor polls until a condition
 * holds. setUp resets GameServerStub's state and signs in u1001 through shared preferences.
 * tearDown destroys every launched activity, newest first, then clears the shared link and stops
 * the servers.
 */
package com.belribex.prettygirls.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.friend.adapter.ChatAdapter;
import com.belribex.prettygirls.friend.bean.ChatMessage;
import com.belribex.prettygirls.friend.gift.GiftPanel;
import com.belribex.prettygirls.friend.manager.FriendConfig;
import com.belribex.stub.BrokerStub;
import com.belribex.stub.FriendRouterStub;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friend screens as the program joins them (hub → home page → chat / gifts), signed in as
 * u1001, against the game server's, the broker's and the friend router's stand-ins; the other
 * user is a Paho client of the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendScreensTest {
    /**
     * The chat topic both users share: the peer publishes Mia's lines on it and receives Lily's.
     * Each received entry reads "topic payload", which is why the payload starts at
     * SESSION.length() + 1.
     */
    private static final String SESSION = "dg/friend/session/u1001/and/u1002";
    /**
     * Static so that the static launch can record controllers; tearDown empties it after each
     * test.
     */
    private static final List<ActivityController<? extends Activity>> OPENED = new java.util.ArrayList<>();
    /**
     * Each peer call replaces it, so tearDown disconnects only the last one made.
     */
    private MqttClient peer;
    /** What the peer received: "topic payload". */
    private final List<String> peerGot = new CopyOnWriteArrayList<>();
    /** The topics whose subscription the broker confirmed to the app's link. */
    private final Set<String> confirmed = ConcurrentHashMap.newKeySet();
    /**
     * Added in setUp and removed in tearDown, so a test sees only its own confirmations. Tests
     * that need to see a fresh subscription clear the set first.
     */
    private final ConnectionManager.TopicListener topics = subscribed -> confirmed.addAll(Arrays.asList(subscribed));

    @Before
    public void setUp() throws Exception {
        // The state is reset before the server starts, so friends, diamonds and gifts from an
        // earlier test don't carry over.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        BrokerStub.start();
        FriendRouterStub.start();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the signed-in uid, token and profile are in place before
        // any screen reads them.
        app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putString("uid", "u1001")
                .putString("token", "token-u1001").putString("nickname", "Lily")
                .putString("avatar", "https://localhost/images/avatar_lily.png").commit();
        // The static flag is reset so that an earlier test's value doesn't carry over.
        FriendConfig.applySent = false;
        ConnectionManager.getInstance().addTopicListener(topics);
    }

    @After
    public void tearDown() throws Exception {
        // The screens' own onDestroy takes their listeners off the shared link.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            // Newest first, so a screen is destroyed before the screen that opened it.
            OPENED.get(i).pause().stop().destroy();
        }
        OPENED.clear();
        ConnectionManager.getInstance().removeTopicListener(topics);
        // ConnectionManager.getInstance() is one object for all tests, so its subscriptions and
        // connection are dropped here.
        ConnectionManager.getInstance().clearSubscriptions();
        ConnectionManager.getInstance().disconnect();
        if (peer != null && peer.isConnected()) {
            peer.disconnect();
        }
        // The servers stop in the reverse order of setUp.
        FriendRouterStub.stop();
        BrokerStub.stop();
        GameServerStub.stop();
    }

    @Test
    public void chatLinesTravelBothWays() throws Exception {
        // Seeds the friendship before any screen loads, so the chat is reachable.
        GameServerStub.State.friends.add("u1001|u1002");
        // The peer subscribes before the chat opens, so it misses none of Lily's lines.
        peer("u1002", SESSION);
        Activity chat = openChatWithMia();

        peer.publish(SESSION, line("u1002", "u1001", "Hi Lily, nice dress!", 1000L).getBytes(StandardCharsets.UTF_8), 1, false);
        ChatAdapter adapter = adapter(chat);
        // The test waits for both the adapter entry and its laid-out row, because text() reads the
        // row's view holder.
        waitFor(() -> adapter.messages.size() == 1 && shown(chat, 0));
        ChatMessage got = adapter.messages.get(0);
        assertEquals("Hi Lily, nice dress!", got.getMsg());
        assertTrue(got.isOther());
        assertEquals("Hi Lily, nice dress!", text(chat, 0));

        ((EditText) chat.findViewById(R.id.f0)).setText("Thanks Mia!");
        // A click on a9u sends what was typed in f0.
        chat.findViewById(R.id.a9u).performClick();
        waitFor(() -> peerGot.stream().anyMatch(p -> p.contains("Thanks Mia!")));
        // The newest entry is parsed after its "topic " prefix.
        JsonObject sent = JsonParser.parseString(peerGot.get(peerGot.size() - 1).substring(SESSION.length() + 1)).getAsJsonObject();
        assertEquals("u1001", sent.get("fromUid").getAsString());
        assertEquals("u1002", sent.get("toUid").getAsString());
        // msgType "1" matches the value that line() puts in Mia's lines.
        assertEquals("1", sent.get("msgType").getAsString());
        // The broker's copy back to the sender confirms delivery.
        waitFor(() -> adapter.messages.size() == 2 && adapter.messages.get(1).getStatus() == 1 && shown(chat, 1));
        assertEquals("", ((EditText) chat.findViewById(R.id.f0)).getText().toString());
        // The avatar on my own line opens my home page.
        ((RecyclerView) chat.findViewById(R.id.x9)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.j6).performClick();
        // The next started activity must carry u1001 as its EXTRA_UID.
        assertEquals("u1001", shadowOf(chat).getNextStartedActivity().getStringExtra(FriendProfileActivity.EXTRA_UID));

        peer.publish(SESSION, line("u1002", "u1001", "See you in the square", 2000L).getBytes(StandardCharsets.UTF_8), 1, false);
        waitFor(() -> adapter.messages.size() == 3 && shown(chat, 2));
        // Written under target/screenshots; the test only checks that the file is not empty.
        File png = new File("target/screenshots/Chat.png");
        StartProgram.screenshot(chat, png);
        assertTrue(png.length() > 0);
    }

    @Test
    public void resendingAFailedLineSendsThatLineAloneAndKeepsWhatIsTyped() throws Exception {
        GameServerStub.State.friends.add("u1001|u1002");
        Activity chat = openChatWithMia();
        ChatAdapter adapter = adapter(chat);
        // With the link down, a line fails at once.
        BrokerStub.stop();
        // The test waits for the em overlay and for the dropped link, so the send below happens
        // while offline.
        waitFor(() -> chat.findViewById(R.id.em).getVisibility() == View.VISIBLE
                && !ConnectionManager.getInstance().isConnected());
        EditText input = (EditText) chat.findViewById(R.id.f0);
        input.setText("Hello Mia");
        chat.findViewById(R.id.a9u).performClick();
        // Status 3 marks the failed line.
        waitFor(() -> adapter.messages.size() == 1 && adapter.messages.get(0).getStatus() == 3 && shown(chat, 0));

        // New text is typed before the resend, to show that the resend doesn't take it.
        input.setText("Not sent yet");
        ((RecyclerView) chat.findViewById(R.id.x9)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.q6).performClick();
        // Still one entry, so the resend reused the failed line instead of adding another.
        assertEquals(1, adapter.messages.size());
        assertEquals("Not sent yet", input.getText().toString());
    }

    @Test
    public void aFriendRequestIsAccepted() throws Exception {
        // The peer listens on u1003's inbox topic for friend applications.
        peer("u1003", "dg/user/inbox/u1003/friend/apply");
        Activity home = openHome("u1003");
        ImageView action = home.findViewById(R.id.iv);
        // No friendship is seeded, so the action shows wo.
        assertEquals(R.drawable.wo, shadowOf(action.getDrawable()).getCreatedFromResId());

        action.performClick();
        waitFor(() -> shadowOf(action.getDrawable()).getCreatedFromResId() == R.drawable.wr);
        // GameServerStub records applications as "from>to".
        assertTrue(GameServerStub.State.applies.contains("u1001>u1003"));
        assertEquals(home.getString(R.string.g7), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The application also reaches u1003's inbox over the broker.
        waitFor(() -> peerGot.stream().anyMatch(p -> p.contains("apply_friend")));

        // Coco asks back: the router makes them friends and tells both inboxes.
        peer.publish("dg/friend/apply/u1003/to/u1001", "{}".getBytes(StandardCharsets.UTF_8), 0, false);
        // After the reverse application the action shows ws and a55 appears, which is the same
        // state the delete test starts from.
        waitFor(() -> shadowOf(action.getDrawable()).getCreatedFromResId() == R.drawable.ws);
        assertEquals(View.VISIBLE, home.findViewById(R.id.a55).getVisibility());
        // Friendships are stored as "u1001|u1003", the same form the tests seed.
        assertTrue(GameServerStub.State.friends.contains("u1001|u1003"));
        assertTrue(peerGot.stream().anyMatch(p -> p.contains("agree_friend")));
    }

    @Test
    public void aFriendDeletedFromTheHomePageIsShownAsNoFriend() throws Exception {
        GameServerStub.State.friends.add("u1001|u1002");
        Activity home = openHome("u1002");
        ImageView action = home.findViewById(R.id.iv);
        // A seeded friend shows ws from the start.
        assertEquals(R.drawable.ws, shadowOf(action.getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.a55).performClick();
        // Deletion happens only after the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(action.getDrawable()).getCreatedFromResId() == R.drawable.wo);
        assertFalse(GameServerStub.State.friends.contains("u1001|u1002"));
        // After the deletion abn is gone as well as the friendship.
        assertEquals(View.GONE, home.findViewById(R.id.abn).getVisibility());
    }

    @Test
    public void aGiftIsSentWithDiamondsAndShowsInTheChat() throws Exception {
        GameServerStub.State.friends.add("u1001|u1002");
        peer("u1002", SESSION);
        Activity home = openHome("u1002");
        // a83 reads 300 before any gift is sent.
        assertEquals("300", ((TextView) home.findViewById(R.id.a83)).getText().toString());

        home.findViewById(R.id.pk).performClick();
        // The gift views are looked up by tag anywhere in the window, after the pk click.
        waitFor(() -> home.getWindow().getDecorView().findViewWithTag("g2") != null);
        home.getWindow().getDecorView().findViewWithTag("g2").performClick();
        waitFor(() -> home.getWindow().getDecorView().findViewWithTag("g2").isSelected());
        home.findViewById(R.id.gift_send).performClick();
        // After the send a83 moves from 300 to 335 and the server's diamonds fall to 70.
        waitFor(() -> "335".equals(((TextView) home.findViewById(R.id.a83)).getText().toString()));
        assertEquals(70, GameServerStub.State.diamonds);
        waitFor(() -> peerGot.stream().anyMatch(p -> p.contains("\"msgType\":\"3\"")));
        // The escaped text must be in the first entry the peer received.
        assertTrue(peerGot.get(0).contains("\u86cb\u7cd5"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.gift_show).getVisibility());

        // The crown costs 520: refused, nothing taken.
        home.getWindow().getDecorView().findViewWithTag("g3").performClick();
        waitFor(() -> home.getWindow().getDecorView().findViewWithTag("g3").isSelected());
        home.findViewById(R.id.gift_send).performClick();
        // The refusal shows only as this toast text.
        waitFor(() -> "not enough diamonds".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(70, GameServerStub.State.diamonds);
        // Diamonds stay at 70 and the gift count stays at 1, so the refused send left no trace on
        // the server.
        assertEquals(1, GameServerStub.State.gifts.size());
    }

    @Test
    public void myGiftCabinetGivesAGiftBack() throws Exception {
        Activity home = openHome("u1001");
        // On the user's own page nr becomes visible once loaded.
        waitFor(() -> home.findViewById(R.id.nr).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.nr).getVisibility());
        home.findViewById(R.id.pk).performClick();
        // On the user's own page pk starts another screen for a result, instead of the gift panel
        // it opens on another user's page.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity cabinet = launch(open);
        RecyclerView senders = cabinet.findViewById(R.id.ru).findViewById(R.id.x9);
        waitFor(() -> senders.getAdapter().getItemCount() == 1 && senders.findViewHolderForAdapterPosition(0) != null);
        // Opening the cabinet sets giftsRead on the server.
        assertTrue(GameServerStub.State.giftsRead);

        senders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gift_give_back).performClick();
        // The panel is looked up by its class name in the cabinet activity.
        GiftPanel panel = (GiftPanel) ((com.belribex.prettygirls.base.BaseActivity) cabinet).findFragment(GiftPanel.class.getName());
        assertNotNull(panel);
        waitFor(() -> cabinet.getWindow().getDecorView().findViewWithTag("g1") != null);
        cabinet.getWindow().getDecorView().findViewWithTag("g1").performClick();
        waitFor(() -> cabinet.getWindow().getDecorView().findViewWithTag("g1").isSelected());
        cabinet.findViewById(R.id.gift_send).performClick();
        // Giving g1 back leaves 90 diamonds and gives u1003 a popularity of 10.
        waitFor(() -> GameServerStub.State.diamonds == 90);
        assertEquals(10, (int) GameServerStub.State.popularity.get("u1003"));

        cabinet.onBackPressed();
        // Robolectric doesn't route the result back by itself, so it is handed to the home page by
        // hand.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, null);
        // After the result, nr is hidden again.
        waitFor(() -> home.findViewById(R.id.nr).getVisibility() == View.GONE);
    }

    @Test
    public void aLostLinkShowsTheOverlayUntilItIsBack() throws Exception {
        GameServerStub.State.friends.add("u1001|u1002");
        Activity chat = openChatWithMia();
        View overlay = chat.findViewById(R.id.em);
        // While connected the overlay is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        BrokerStub.stop();
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.a9u).isEnabled();
        // Cleared before the broker comes back, so the wait below sees a new confirmation, not the
        // old one.
        confirmed.clear();
        BrokerStub.start();
        // The tap comes once the broker is back; the overlay must then hide and the link must be
        // up again.
        overlay.performClick();
        waitFor(() -> overlay.getVisibility() == View.INVISIBLE);
        assertTrue(ConnectionManager.getInstance().isConnected());
        waitFor(() -> confirmed.contains(SESSION));

        // The session topic is subscribed again: a line still arrives.
        peer("u1002", SESSION);
        peer.publish(SESSION, line("u1002", "u1001", "Are you back?", 3000L).getBytes(StandardCharsets.UTF_8), 1, false);
        ChatAdapter adapter = adapter(chat);
        waitFor(() -> adapter.messages.stream().anyMatch(m -> "Are you back?".equals(m.getMsg())));
    }

    @Test
    public void aClosedFriendServerClosesTheHomePage() throws Exception {
        // Set before the page opens, so openHome skips its link waits.
        GameServerStub.State.friendServerClosed = true;
        Activity home = openHome("u1002");
        // The dialog's message is compared with the escaped string exactly.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(notice);
        assertEquals("\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d", shadowOf(notice).getMessage().toString());
        // With the server closed, the page never connects.
        assertFalse(ConnectionManager.getInstance().isConnected());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button makes the page finish.
        waitFor(home::isFinishing);
        assertTrue(home.isFinishing());
        // Once the page is gone, the link holds none of its listeners.
        OPENED.remove(OPENED.size() - 1).pause().stop().destroy();
        // StartProgram.field reads ConnectionManager's connectionListeners field by its name.
        List<?> listeners = (List<?>) StartProgram.field(ConnectionManager.getInstance(), "connectionListeners");
        assertFalse(listeners.contains(((FriendProfileActivity) home).sessionListener));
    }

    /**
     * The hub, then the home page of uid as the program starts it, loaded and (another user's,
     * the server open) on the link with my inbox subscribed.
     */
    private Activity openHome(String uid) throws Exception {
        // The launcher intent opens the splash, and nextScreen(splash, 10000) gives the intent of
        // the hub after it.
        Activity splash = launch(StartProgram.launcherIntent());
        Activity hub = launch(StartProgram.nextScreen(splash, 10000));
        // The page is started the way the program starts it, and launch runs the intent the hub
        // recorded.
        FriendProfileActivity.start(hub, uid);
        Activity home = launch(shadowOf(hub).getNextStartedActivity());
        // Non-empty a7j text is the test's sign that the page has loaded.
        waitFor(() -> ((TextView) home.findViewById(R.id.a7j)).getText().length() > 0);
        // The user's own page and a closed server don't wait for the link.
        if (!GameServerStub.State.friendServerClosed && !"u1001".equals(uid)) {
            waitFor(() -> ConnectionManager.getInstance().isConnected());
            waitFor(() -> confirmed.contains("dg/user/inbox/u1001/friend/apply"));
        }
        return home;
    }

    /** Mia's home page, then the chat with her, loaded and its session subscribed. */
    private Activity openChatWithMia() throws Exception {
        Activity home = openHome("u1002");
        // On a friend's page a click on iv starts the chat.
        home.findViewById(R.id.iv).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        Activity chat = launch(next);
        // The chat's a7j shows the friend's nickname once it has loaded.
        waitFor(() -> "Mia".equals(((TextView) chat.findViewById(R.id.a7j)).getText().toString()));
        waitFor(() -> confirmed.contains(SESSION));
        return chat;
    }

    /** Starts the screen intent names, as the system would, and keeps it for tearDown. */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The activity class comes from the intent's component name, so any screen's intent can be
        // launched.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views are ready.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    private static ChatAdapter adapter(Activity chat) {
        return (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.x9)).getAdapter();
    }

    /** Whether the position-th line is laid out on screen. */
    private static boolean shown(Activity chat, int position) {
        return ((RecyclerView) chat.findViewById(R.id.x9)).findViewHolderForAdapterPosition(position) != null;
    }

    /** The text of the position-th line on screen. */
    private static String text(Activity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.x9);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.chat_text)).getText().toString();
    }

    private static String line(String from, String to, String text, long ts) {
        // The JSON is built by concatenation, so the text must contain no quotes. msgId joins
        // from, to and ts; for example "u1002", "u1001" and 1000 give "u1002u10011000".
        return "{\"fromUid\":\"" + from + "\",\"toUid\":\"" + to + "\",\"msgType\":\"1\",\"msgId\":\"" + from + to + ts
                + "\",\"msgText\":\"" + text + "\",\"avatar\":\"https://localhost/images/avatar_mia.png\",\"nickname\":\"Mia\",\"ts\":"
                + ts + ",\"extra\":null}";
    }

    private void peer(String uid, String topic) throws Exception {
        // A nanoTime suffix gives each peer its own client id, and MemoryPersistence keeps no
        // files.
        peer = new MqttClient(BrokerStub.url(), "peer-" + uid + "-" + System.nanoTime(), new MemoryPersistence());
        peer.connect();
        // Each message is stored as "topic payload" and read in UTF-8.
        peer.subscribe(topic, 1, (t, message) -> peerGot.add(t + " " + new String(message.getPayload(), StandardCharsets.UTF_8)));
    }
}
