package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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

import static com.belribex.prettygirls.ui.MainActivityTest.settle;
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
        RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", 0).edit()
                .putString("token", "token-1").commit();
    }

    @After
    public void stopServer() {
        GameServerStub.stop();
    }

    /** The screen a web page's prettygirls:// link opens. */
    private static AppCompatActivity follow(String link) throws Exception {
        Activity hub = MainActivityTest.fromHubScreen();
        WebActivity.open(hub, "https://pages.example/offer.html");
        Activity web = StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        RouterActivity.launch(web, link, null);
        Intent toRouter = shadowOf(web).getNextStartedActivity();
        Activity router = Robolectric.buildActivity(RouterActivity.class, toRouter).setup().get();
        AppCompatActivity screen = (AppCompatActivity) StartProgram.launch(shadowOf(router).getNextStartedActivity());
        settle(2000);
        return screen;
    }

    @Test
    public void aFreeDrawWinsAPrizeAndMoreDrawsNeedAPayment() throws Exception {
        AppCompatActivity lottery = follow("prettygirls://lottery");
        lottery.findViewById(R.id.ay).performClick();
        settle(2000);
        assertEquals(0, GameServerStub.State.draws);
        assertEquals(1, GameServerStub.State.prizes.size());

        lottery.onBackPressed();
        settle(500);
        lottery.findViewById(R.id.as).performClick();
        settle(500);
        PayDialog pay = null;
        for (Fragment fragment : lottery.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PayDialog) {
                pay = (PayDialog) fragment;
            }
        }
        assertTrue(pay.showing);
        ((ViewGroup) ((ViewGroup) pay.getView()).getChildAt(0)).getChildAt(3).performClick();
        settle(1500);
        assertEquals(0, GameServerStub.State.draws);
        assertEquals(1, GameServerStub.State.prizes.size());
    }

    @Test
    public void theDressCentreOpensAWonPrizeInTheEditor() throws Exception {
        follow("prettygirls://lottery").findViewById(R.id.ay).performClick();
        settle(2000);
        AppCompatActivity centre = follow("prettygirls://userCenter");
        centre.findViewById(R.id.b0).performClick();
        settle(500);
        RecyclerView rewards = (RecyclerView) centre.findViewById(R.id.ig);
        rewards.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rewards.layout(0, 0, 720, 1000);
        rewards.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(500);
        centre.findViewById(R.id.aq).performClick();
        Intent editor = shadowOf(centre).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(MainActivity.CLOTHES_KEY, editor.getStringExtra(MainActivity.INTENT_FROM_KEY));
        assertTrue(editor.getStringExtra(MainActivity.DRESS_DATA_KEY).contains("3010"));
    }
}
