package com.belribex.prettygirls.auction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.auction.fragment.BidFragment;
import com.belribex.prettygirls.auction.fragment.RuleFragment;
import com.belribex.prettygirls.auction.fragment.TopListFragment;
import com.belribex.prettygirls.base.BaseActivity;
import com.belribex.prettygirls.diamond.DiamondManager;
import com.belribex.prettygirls.diamond.DiamondShopActivity;
import com.belribex.prettygirls.ui.NavigationActivity;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The auction (珍宝屋), opened from the hub, against the game server's stand-in, which keeps the
 * diamond balance and the user's stake.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AuctionActivityTest {
    @Before
    public void startServer() throws Exception {
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        PrettyGirlsApplication.init(RuntimeEnvironment.getApplication());
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "bound-token-7d41");
    }

    @After
    public void stopServer() {
        GameServerStub.stop();
    }

    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static AuctionActivity openAuction() throws Exception {
        Activity hub = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        hub.getWindow().getDecorView().findViewWithTag("auction").performClick();
        Activity auction = StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        settle(2500);
        return (AuctionActivity) auction;
    }

    private static <T extends Fragment> T shown(BaseActivity screen, Class<T> type) {
        T fragment = screen.findFragment(type.getName());
        return fragment != null && BaseActivity.isFragmentShown(fragment) ? fragment : null;
    }

    /** Opens the bid panel, enters diamonds and confirms. */
    private static void bid(AuctionActivity auction, int diamonds) throws Exception {
        auction.findViewById(R.id.a3l).performClick();
        BidFragment panel = shown(auction, BidFragment.class);
        assertNotNull(panel);
        ((EditText) panel.getView().findViewById(R.id.auction_bid_amount)).setText(String.valueOf(diamonds));
        panel.getView().findViewById(R.id.auction_bid_confirm).performClick();
        settle(2500);
    }

    @Test
    public void aBidTheBalanceCoversBecomesTheStake() throws Exception {
        AuctionActivity auction = openAuction();
        assertEquals(auction.getString(R.string.am), ((TextView) auction.findViewById(R.id.a3l)).getText().toString());
        bid(auction, 30);
        assertEquals(70, GameServerStub.State.diamonds);
        assertEquals(30, GameServerStub.State.stake);
        assertEquals(auction.getString(R.string.an), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("30", ((TextView) auction.findViewById(R.id.a77)).getText().toString());
        assertEquals(auction.getString(R.string.aq), ((TextView) auction.findViewById(R.id.a3l)).getText().toString());
        assertEquals(70, DiamondManager.getInstance().getDiamonds());
        assertEquals("70", ((TextView) auction.findViewById(R.id.a5a)).getText().toString());
    }

    @Test
    public void aBidBeyondTheBalanceIsRefusedAndOpensTheDiamondShop() throws Exception {
        GameServerStub.State.diamonds = 20;
        AuctionActivity auction = openAuction();
        bid(auction, 30);
        assertEquals(20, GameServerStub.State.diamonds);
        assertEquals(0, GameServerStub.State.stake);
        assertEquals("not enough diamonds", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent next = shadowOf(auction).getNextStartedActivity();
        assertEquals(DiamondShopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("从珍宝屋", next.getStringExtra("actionFrom"));
        assertEquals(auction.getString(R.string.b2), ((TextView) auction.findViewById(R.id.a77)).getText().toString());
    }

    @Test
    public void theTopListShowsTheBiddersByStake() throws Exception {
        GameServerStub.State.stake = 100;
        AuctionActivity auction = openAuction();
        auction.findViewById(R.id.a8l).performClick();
        settle(1500);
        TopListFragment top = shown(auction, TopListFragment.class);
        assertNotNull(top);
        LinearLayout rows = (LinearLayout) top.getView().findViewById(R.id.auction_top_rows);
        assertEquals(4, rows.getChildCount());
        assertEquals("NO.1 Lily 120钻石", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("NO.2 me 100钻石", ((TextView) rows.getChildAt(1)).getText().toString());
        top.getView().findViewById(R.id.auction_top_close).performClick();
        assertNull(shown(auction, TopListFragment.class));
    }

    @Test
    public void anUnrankedBidderSeesTheRulesOnceTheBiddingEnds() throws Exception {
        AuctionActivity auction = openAuction();
        bid(auction, 10);
        auction.finish();
        GameServerStub.State.auctionStage = 3;
        auction = openAuction();
        assertEquals(auction.getString(R.string.as), ((TextView) auction.findViewById(R.id.a3m)).getText().toString());
        RuleFragment rules = shown(auction, RuleFragment.class);
        assertNotNull(rules);
        assertTrue(((TextView) rules.getView().findViewById(R.id.auction_rules_text)).getText().length() > 0);
        rules.getView().findViewById(R.id.auction_rules_close).performClick();
        assertNull(shown(auction, RuleFragment.class));
        auction.finish();
        auction = openAuction();
        assertNull(shown(auction, RuleFragment.class));
    }

    @Test
    public void aRankedBidderClaimsTheRewardOnce() throws Exception {
        GameServerStub.State.diamonds = 200;
        AuctionActivity auction = openAuction();
        bid(auction, 150);
        auction.finish();
        GameServerStub.State.auctionStage = 3;
        auction = openAuction();
        assertEquals("NO.1", ((TextView) auction.findViewById(R.id.a3m)).getText().toString());
        assertEquals(View.GONE, auction.findViewById(R.id.rv).getVisibility());
        TextView button = (TextView) auction.findViewById(R.id.a3l);
        assertEquals(auction.getString(R.string.at), button.getText().toString());
        button.performClick();
        settle(2000);
        assertTrue(GameServerStub.State.rewardClaimed);
        assertEquals(auction.getString(R.string.al), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(auction.getString(R.string.ap), button.getText().toString());
        assertTrue(!button.isEnabled());
    }
}
