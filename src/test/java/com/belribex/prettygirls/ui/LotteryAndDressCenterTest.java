package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.binding.PayDialog;
import com.belribex.prettygirls.StartProgram;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A lottery draw wins a prize, which the dress centre then lists and hands to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LotteryAndDressCenterTest {
    @Before
    public void startServer() throws Exception {
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        // commit writes the token synchronously, so it is stored before any screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", 0).edit()
                .putString("token", "token-1").commit();
    }

    @After
    public void stopServer() {
        GameServerStub.stop();
    }

    /** The screen a web page's prettygirls:// link opens; the caller waits for what it loads. */
    private static AppCompatActivity follow(String link) throws Exception {
        Activity hub = MainActivityTest.fromHubScreen();
        // The page address is only opened to have a WebActivity to launch the link from.
        WebActivity.open(hub, "https://pages.example/offer.html");
        Activity web = StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        RouterActivity.launch(web, link, null);
        Intent toRouter = shadowOf(web).getNextStartedActivity();
        // The router is built directly with the intent it was sent, and whatever it starts next is
        // the screen returned.
        Activity router = Robolectric.buildActivity(RouterActivity.class, toRouter).setup().get();
        return (AppCompatActivity) StartProgram.launch(shadowOf(router).getNextStartedActivity());
    }

    /** The lottery screen, its draws and products loaded (its buttons are enabled then). */
    private static AppCompatActivity lottery() throws Exception {
        AppCompatActivity lottery = follow("prettygirls://lottery");
        // Both buttons stay disabled until the draws and products have loaded.
        waitFor(() -> lottery.findViewById(R.id.ay).isEnabled() && lottery.findViewById(R.id.as).isEnabled());
        return lottery;
    }

    /** The draw's answer is in: the server spent the draw and the lottery panel shows the win. */
    private static boolean drawn(AppCompatActivity lottery) {
        TextView title = (TextView) lottery.findViewById(R.id.lottery_title);
        // True only when draws is 0 and exactly one prize exists on the server, and the title
        // shows the win text; the title view may be null before the panel is shown.
        return GameServerStub.State.draws == 0 && GameServerStub.State.prizes.size() == 1
                && title != null && lottery.getString(R.string.lottery_won).equals(title.getText().toString());
    }

    private static PayDialog payDialog(AppCompatActivity screen) {
        PayDialog pay = null;
        // Keeps the last PayDialog found, so if several are attached the newest is returned.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PayDialog) {
                pay = (PayDialog) fragment;
            }
        }
        return pay;
    }

    @Test
    public void aFreeDrawWinsAPrizeAndMoreDrawsNeedAPayment() throws Exception {
        AppCompatActivity lottery = lottery();
        lottery.findViewById(R.id.ay).performClick();
        waitFor(() -> drawn(lottery));
        assertEquals(0, GameServerStub.State.draws);
        assertEquals(1, GameServerStub.State.prizes.size());

        // Back closes the lottery panel, not the screen.
        lottery.onBackPressed();
        // The lottery panel closed and gave the screen its buttons back.
        waitFor(() -> lottery.findViewById(R.id.as).isEnabled());
        lottery.findViewById(R.id.as).performClick();
        // The view must exist before the test reaches into it for the button.
        waitFor(() -> payDialog(lottery) != null && payDialog(lottery).showing && payDialog(lottery).getView() != null);
        PayDialog pay = payDialog(lottery);
        assertTrue(pay.showing);
        ((ViewGroup) ((ViewGroup) pay.getView()).getChildAt(0)).getChildAt(3).performClick();
        // The payment app has answered "not paid" and the panel closed.
        waitFor(() -> !pay.showing);
        // The unpaid answer leaves the server's draw and prize counts as they were after the free
        // draw.
        assertEquals(0, GameServerStub.State.draws);
        assertEquals(1, GameServerStub.State.prizes.size());
    }

    @Test
    public void theDressCentreOpensAWonPrizeInTheEditor() throws Exception {
        AppCompatActivity lottery = lottery();
        lottery.findViewById(R.id.ay).performClick();
        waitFor(() -> drawn(lottery));
        AppCompatActivity centre = follow("prettygirls://userCenter");
        centre.findViewById(R.id.b0).performClick();
        RecyclerView rewards = (RecyclerView) centre.findViewById(R.id.ig);
        RecyclerView unlocked = (RecyclerView) centre.findViewById(R.id.ik);
        // Both lists are in (the unlocked packages and the won prizes), the prizes shown.
        waitFor(() -> unlocked.getAdapter().getItemCount() > 0 && rewards.getAdapter().getItemCount() > 0
                && rewards.getVisibility() == View.VISIBLE);
        // A RecyclerView makes view holders only when laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        rewards.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rewards.layout(0, 0, 720, 1000);
        rewards.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The preview panel has slid in for the chosen prize.
        waitFor(() -> centre.findViewById(R.id.d1).getVisibility() == View.VISIBLE);
        centre.findViewById(R.id.aq).performClick();
        Intent editor = shadowOf(centre).getNextStartedActivity();
        // The editor intent names MainActivity, marks CLOTHES_KEY as where it comes from, and
        // carries dress data holding id 3010.
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(MainActivity.CLOTHES_KEY, editor.getStringExtra(MainActivity.INTENT_FROM_KEY));
        assertTrue(editor.getStringExtra(MainActivity.DRESS_DATA_KEY).contains("3010"));
    }
}
