/*
 * Drives the square screen through Robolectric the way a user reaches it, against the game server,
 * MQTT broker and game room stubs started before each test. Each test signs a user in or out
 * through the user_prefs preferences, walks splash, hub and square, then waits on views, dialogs,
 * toasts and the stubs' recorded state. Every screen started through launch is kept in SCREENS and
 * destroyed newest first after the test, before the connection manager's subscriptions are cleared
 * and it disconnects. Peer gives a test an extra MQTT client that records what reaches it as
 * "topic payload" strings.
 */
package com.belribex.prettygirls.square;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.binding.BindingActivity;
import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.connection.ConnectionManager;
import com.belribex.prettygirls.diamond.DiamondManager;
import com.belribex.prettygirls.widget.RewardDialog;
import com.belribex.stub.BrokerStub;
import com.belribex.stub.GameRoomStub;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The square, opened from the hub as the program does, against the game server's stand-in: its
 * gate, counts, tasks and the reward claim.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SquareTest {
    @Before
    public void startServers() throws Exception {
        // The stub's static state is reset before the server starts, so flags such as squareClosed
        // or a changed diamond count set by an earlier test are not seen by this one.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        BrokerStub.start();
        GameRoomStub.start();
    }

    @After
    public void stopServers() {
        // Screens are destroyed first, then the shared connection drops its subscriptions and
        // disconnects, and the stubs stop in the reverse of their start order.
        closeScreens();
        ConnectionManager.getInstance().clearSubscriptions();
        ConnectionManager.getInstance().disconnect();
        GameRoomStub.stop();
        BrokerStub.stop();
        GameServerStub.stop();
    }

    private static final List<org.robolectric.android.controller.ActivityController<? extends Activity>> SCREENS =
            new java.util.ArrayList<>();

    /** Starts the screen of the intent, as StartProgram does, keeping it to be closed after the test. */
    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name, so the intent must be explicit; a
        // class that is not an Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        org.robolectric.android.controller.ActivityController<? extends Activity> screen =
                org.robolectric.Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(screen);
        return screen.get();
    }

    /** Destroys the test's screens, newest first, so none goes on listening to the link. */
    static void closeScreens() {
        // Walks from the last added controller back to the first, e.g. square, then hub, then
        // splash.
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            try {
                // A RuntimeException from any lifecycle step is swallowed so one screen that
                // cannot be closed does not stop the older ones from closing.
                SCREENS.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        SCREENS.clear();
    }

    /** Lets requests, link messages and posted work run for the given time. */
    static void settle(long millis) throws InterruptedException {
        // Each 50 ms step advances the main looper's clock by 50 ms and then sleeps 10 ms of real
        // time so work on other threads can post back; settle(200) runs four steps, 200 ms of
        // looper time but about 40 ms of wall time.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** A user bound to an account (uid) or not (uid null), as the binding screen leaves them. */
    static void signIn(String uid) {
        // Unbound leaves empty strings in all three keys rather than removing them; signIn("u1")
        // stores token "tok-u1", uid "u1" and login_state "true"; commit writes at once, before
        // any screen reads the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit()
                .putString("token", uid == null ? "" : "tok-" + uid).putString("uid", uid == null ? "" : uid)
                .putString("login_state", uid == null ? "" : "true").commit();
    }

    /** The splash, the hub and its square entry: the square. */
    static SquareActivity openSquare() throws Exception {
        Activity splash = launch(StartProgram.launcherIntent());
        Activity hub = launch(StartProgram.nextScreen(splash, 10000));
        // The hub's square entry is found by its view tag; the click only records an intent, which
        // is checked and then launched by hand.
        hub.getWindow().getDecorView().findViewWithTag("square").performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(SquareActivity.class.getName(), next.getComponent().getClassName());
        return (SquareActivity) launch(next);
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A second player: a plain MQTT client on the broker, recording what reaches it. */
    static final class Peer {
        final String uid;
        final MqttClient client;
        final List<String> received = new CopyOnWriteArrayList<>();

        Peer(String uid) throws Exception {
            this.uid = uid;
            // The client id is "peer-" plus the uid and its state is kept in memory; connect
            // blocks until the broker accepts it.
            client = new MqttClient(BrokerStub.url(), "peer-" + uid, new MemoryPersistence());
            client.connect();
            // QoS 1 on everything under this uid's inbox and on the progress topic of every memory
            // and telepathy room, through the single-level + wildcard.
            client.subscribe(new String[]{"dg/user/inbox/" + uid + "/#", "dg/memory/+/progress", "dg/telepathy/+/progress"},
                    new int[]{1, 1, 1}, null);
            client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
                    // Topic and UTF-8 payload are joined by a space, so got can match on either.
                    received.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8));
                }

                @Override
                public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
                }
            });
        }

        void send(String topic, String body) throws Exception {
            // QoS 1 and not retained.
            client.publish(topic, body.getBytes(StandardCharsets.UTF_8), 1, false);
        }

        /**
         * Substring search over everything received so far; false when nothing matches or nothing
         * has arrived.
         */
        boolean got(String part) {
            for (String m : received) {
                if (m.contains(part)) {
                    return true;
                }
            }
            return false;
        }

        void close() throws Exception {
            // Disconnects only a connected client, since Paho throws when disconnecting one that
            // is not; close releases the client in either case.
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        }
    }

    @Test
    public void theSquareOpensWithItsGateCountsAndTaskDot() throws Exception {
        signIn("u1");
        SquareActivity square = openSquare();

        // The open gate puts the square on the live link: its live counts replace the gate's.
        waitFor(() -> "0人在线".equals(text(square, R.id.a6y)) && square.findViewById(R.id.kt).getVisibility() == View.VISIBLE);
        assertFalse(square.isFinishing());
        assertTrue(ConnectionManager.getInstance().isConnected());
        assertEquals("0人在线", text(square, R.id.a_s));
        // t1 is complete and not claimed.
        assertEquals(View.VISIBLE, square.findViewById(R.id.kt).getVisibility());
        // The stub records each request's parameters by request name; the square's info request
        // must carry type "1".
        assertEquals("1", GameServerStub.RECEIVED.get("getSquareInfo").get("type"));

        // The memory entrance opens the game panel.
        square.findViewById(R.id.m7).performClick();
        // Fragments are looked up by their class name used as the tag.
        SquareFragment panel = square.findFragment(SquareFragment.class.getName());
        assertTrue(SquareActivity.isFragmentShown(panel));
        assertEquals("回忆宫", ((TextView) panel.getView().findViewById(R.id.square_title)).getText().toString());

        // Back hides the panel, and leaves the square from the friends view.
        square.onBackPressed();
        assertFalse(SquareActivity.isFragmentShown(panel));
        square.onBackPressed();
        assertTrue(square.isFinishing());
    }

    @Test
    public void aClosedSquareSaysWhyAndCloses() throws Exception {
        // With squareClosed the stub reports the gate as closed; the square shows a dialog and
        // stays open until its positive button is clicked.
        GameServerStub.State.squareClosed = true;
        signIn("u1");
        SquareActivity square = openSquare();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(notice);
        assertEquals("广场维护中，请稍后再来", shadowOf(notice).getMessage().toString());
        assertFalse(square.isFinishing());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(square::isFinishing);
        assertTrue(square.isFinishing());
    }

    @Test
    public void aClosedSquareWithoutDialogToastsAndCloses() throws Exception {
        GameServerStub.State.squareClosed = true;
        // With squareToast at "0" the closed gate is reported by a toast instead, and the square
        // finishes without waiting for a click.
        GameServerStub.State.squareToast = "0";
        signIn("u1");
        SquareActivity square = openSquare();

        waitFor(square::isFinishing);
        assertEquals("广场维护中，请稍后再来", ShadowToast.getTextOfLatestToast());
        assertTrue(square.isFinishing());
    }

    @Test
    public void anUnboundUserSeesPolledCountsAndOnceSignedInTheLiveOnes() throws Exception {
        signIn(null);
        SquareActivity square = openSquare();

        // Unbound, the square stays off the live link (checked below) and shows counts the stub
        // answers with, 4 in R.id.a_s and 6 in R.id.a6y.
        waitFor(() -> "6人在线".equals(text(square, R.id.a6y)));
        assertEquals("4人在线", text(square, R.id.a_s));
        assertEquals("6人在线", text(square, R.id.a6y));
        square.findViewById(R.id.m9).performClick();
        Intent next = shadowOf(square).getNextStartedActivity();
        assertEquals(BindingActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ConnectionManager.getInstance().isConnected());

        // Signed in there, the square takes the bound user's live view.
        Activity binding = launch(next);
        // The binding screen offers its choices in a dialog; clicking binding_qq binds the user
        // and finishes that screen with a result code.
        ShadowDialog.getLatestDialog().findViewById(R.id.binding_qq).performClick();
        waitFor(binding::isFinishing);
        // The binding screen's result code is handed to the square by hand through receiveResult,
        // with no data intent.
        shadowOf(square).receiveResult(next, shadowOf(binding).getResultCode(), null);
        waitFor(() -> ConnectionManager.getInstance().isConnected() && "0人在线".equals(text(square, R.id.a6y)));
    }

    @Test
    public void aTaskRewardIsClaimedOnce() throws Exception {
        signIn("u1");
        SquareActivity square = openSquare();
        waitFor(() -> square.findViewById(R.id.kt).getVisibility() == View.VISIBLE);
        // The starting count is read from the stub so the +20 checks hold whatever its initial
        // value.
        int diamonds = GameServerStub.State.diamonds;

        square.findViewById(R.id.ks).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.square_tasks) != null);
        LinearLayout tasks = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.square_tasks);
        // The stub's list holds two tasks: t1 complete and claimable, t2 not, so only t1's button
        // is enabled.
        assertEquals(2, tasks.getChildCount());
        Button claimT1 = (Button) tasks.findViewWithTag("task_t1");
        Button claimT2 = (Button) tasks.findViewWithTag("task_t2");
        assertTrue(claimT1.isEnabled());
        assertFalse(claimT2.isEnabled());

        claimT1.performClick();
        // Waits for all three effects of the claim: the reward dialog, t1's reloaded button
        // disabled, and the local diamond count raised by 20.
        waitFor(() -> square.findFragment(RewardDialog.class.getName()) != null
                && !((Button) tasks.findViewWithTag("task_t1")).isEnabled()
                && DiamondManager.getInstance().getDiamonds() == diamonds + 20);
        RewardDialog rewards = square.findFragment(RewardDialog.class.getName());
        assertNotNull(rewards);
        assertEquals(1, rewards.getItems().size());
        assertEquals("20", rewards.getItems().get(0).getRewardNum());
        assertEquals(diamonds + 20, GameServerStub.State.diamonds);
        assertEquals(diamonds + 20, DiamondManager.getInstance().getDiamonds());
        // The open list was reloaded: t1 is taken now.
        Button taken = (Button) tasks.findViewWithTag("task_t1");
        assertFalse(taken.isEnabled());
        assertEquals("已领取", taken.getText().toString());

        // A second claim of the same task is refused by the server and said so.
        claimT1.performClick();
        waitFor(() -> "奖励已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("奖励已领取", ShadowToast.getTextOfLatestToast());
        assertEquals(diamonds + 20, GameServerStub.State.diamonds);

        // The red dot goes with the claim (refreshed on resume).
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(square);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(square);
        waitFor(() -> square.findViewById(R.id.kt).getVisibility() == View.GONE);
        assertEquals(View.GONE, square.findViewById(R.id.kt).getVisibility());

        // Turned, the square shows the same reward again.
        SquareActivity turned = (SquareActivity) SCREENS.get(SCREENS.size() - 1).recreate().get();
        RewardDialog again = turned.findFragment(RewardDialog.class.getName());
        assertEquals(1, ((LinearLayout) again.getView().findViewById(R.id.reward_items)).getChildCount());
        assertEquals("20", again.getItems().get(0).getRewardNum());
    }
}
