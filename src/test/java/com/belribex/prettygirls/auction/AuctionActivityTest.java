/*
 * Drives the auction screen the way a user reaches it from NavigationActivity, against
 * GameServerStub, whose static State holds the diamond balance, the stake, the auction stage and
 * the room rewards. Each test resets that State, starts the server and stores a token in @Before,
 * may set State fields, opens the screen through openAuction, then acts through bid or clicks.
 * Replies arrive on real threads while the main looper moves only when idled, so every step that
 * needs a reply ends in waitFor. The tests cover a covered bid, a refused bid, the top list, the
 * rules shown once after bidding ends, and a single reward claim.
 */
package com.belribex.prettygirls.auction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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

import static com.belribex.prettygirls.StartProgram.waitFor;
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
        // State is static and shared by all tests, so it is reset before the server starts;
        // otherwise a balance, stake or stage from an earlier test would carry over.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        // The application is initialised by hand with the Robolectric application before any
        // screen is built.
        PrettyGirlsApplication.init(RuntimeEnvironment.getApplication());
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "bound-token-7d41");
    }

    @After
    public void stopServer() {
        // Each test's @Before starts the server again, so it is stopped here after every test.
        GameServerStub.stop();
    }

    /**
     * Builds and sets up the hub, clicks its view tagged "auction" and launches the intent that
     * click started; if nothing started, the intent is null and launch fails on it.
     */
    private static AuctionActivity openAuction() throws Exception {
        Activity hub = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        hub.getWindow().getDecorView().findViewWithTag("auction").performClick();
        Activity auction = StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        // The auction's stage is shown (while bidding, the button's text waits for the user's
        // stake too), and the balance shown is the server's.
        waitFor(() -> text(auction, R.id.a3l).length() > 0
                && String.valueOf(GameServerStub.State.diamonds).equals(text(auction, R.id.a5a)));
        return (AuctionActivity) auction;
    }

    /**
     * Reads a TextView's text as a String, for the waits and assertions that compare screen
     * values.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the fragment only when it is both found by class name and shown, so a hidden panel
     * and an absent one both give null and assertNull covers either.
     */
    private static <T extends Fragment> T shown(BaseActivity screen, Class<T> type) {
        T fragment = screen.findFragment(type.getName());
        return fragment != null && BaseActivity.isFragmentShown(fragment) ? fragment : null;
    }

    /** Opens the bid panel, enters diamonds and confirms. */
    private static void bid(AuctionActivity auction, int diamonds) throws Exception {
        // Clicking a3l opens the bid panel; if the panel isn't shown, assertNotNull stops the test
        // here.
        auction.findViewById(R.id.a3l).performClick();
        BidFragment panel = shown(auction, BidFragment.class);
        assertNotNull(panel);
        ((EditText) panel.getView().findViewById(R.id.auction_bid_amount)).setText(String.valueOf(diamonds));
        // The latest dialog is captured before confirming, so the wait compares identity and
        // ignores a notice left by an earlier bid.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        panel.getView().findViewById(R.id.auction_bid_confirm).performClick();
        // The bid's answer handled: its notice (taken or refused) is up.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
    }

    @Test
    public void aBidTheBalanceCoversBecomesTheStake() throws Exception {
        AuctionActivity auction = openAuction();
        assertEquals(auction.getString(R.string.am), ((TextView) auction.findViewById(R.id.a3l)).getText().toString());
        // A 30 bid on the reset balance leaves 100 − 30 = 70 and a stake of 30, as the asserts
        // below expect.
        bid(auction, 30);
        // Then the stake and the balance are asked for again.
        waitFor(() -> "30".equals(text(auction, R.id.a77)) && "70".equals(text(auction, R.id.a5a)));
        assertEquals(70, GameServerStub.State.diamonds);
        assertEquals(30, GameServerStub.State.stake);
        assertEquals(auction.getString(R.string.an), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("30", ((TextView) auction.findViewById(R.id.a77)).getText().toString());
        assertEquals(auction.getString(R.string.aq), ((TextView) auction.findViewById(R.id.a3l)).getText().toString());
        // DiamondManager's balance follows the server as well, not only the a5a text.
        assertEquals(70, DiamondManager.getInstance().getDiamonds());
        assertEquals("70", ((TextView) auction.findViewById(R.id.a5a)).getText().toString());
    }

    @Test
    public void aBidBeyondTheBalanceIsRefusedAndOpensTheDiamondShop() throws Exception {
        // A balance of 20 cannot cover a bid of 30, so the server refuses it.
        GameServerStub.State.diamonds = 20;
        AuctionActivity auction = openAuction();
        bid(auction, 30);
        // A refusal changes neither the server's balance nor its stake.
        assertEquals(20, GameServerStub.State.diamonds);
        assertEquals(0, GameServerStub.State.stake);
        assertEquals("not enough diamonds", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal also starts DiamondShopActivity and records the screen it came from in the
        // actionFrom extra.
        Intent next = shadowOf(auction).getNextStartedActivity();
        assertEquals(DiamondShopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("从珍宝屋", next.getStringExtra("actionFrom"));
        assertEquals(auction.getString(R.string.b2), ((TextView) auction.findViewById(R.id.a77)).getText().toString());
    }

    @Test
    public void theTopListShowsTheBiddersByStake() throws Exception {
        // A stake of 100 places the user second in the list, behind a bidder at 120.
        GameServerStub.State.stake = 100;
        AuctionActivity auction = openAuction();
        auction.findViewById(R.id.a8l).performClick();
        // The list opens and asks the server for the bidders.
        waitFor(() -> shown(auction, TopListFragment.class) != null && ((LinearLayout) shown(auction, TopListFragment.class)
                .getView().findViewById(R.id.auction_top_rows)).getChildCount() > 0);
        TopListFragment top = shown(auction, TopListFragment.class);
        assertNotNull(top);
        LinearLayout rows = (LinearLayout) top.getView().findViewById(R.id.auction_top_rows);
        assertEquals(4, rows.getChildCount());
        // Rows are ordered by stake, highest first, so 120 comes ahead of the user's 100.
        assertEquals("NO.1 Lily 120钻石", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("NO.2 me 100钻石", ((TextView) rows.getChildAt(1)).getText().toString());
        // Closing removes or hides the panel; shown returns null in either case.
        top.getView().findViewById(R.id.auction_top_close).performClick();
        assertNull(shown(auction, TopListFragment.class));
    }

    @Test
    public void anUnrankedBidderSeesTheRulesOnceTheBiddingEnds() throws Exception {
        AuctionActivity auction = openAuction();
        bid(auction, 10);
        // The first screen is finished before auctionStage changes, so the next openAuction builds
        // a fresh screen that reads the new stage.
        auction.finish();
        // With auctionStage set to 3, the next screen shows the ended bidding that this test's
        // name describes.
        GameServerStub.State.auctionStage = 3;
        auction = openAuction();
        // ended is an effectively final copy of auction for the lambda below, because auction
        // itself is reassigned.
        AuctionActivity ended = auction;
        // The rank (none), then the stake, which opens the rules once.
        waitFor(() -> ended.getString(R.string.as).equals(text(ended, R.id.a3m)) && shown(ended, RuleFragment.class) != null);
        assertEquals(auction.getString(R.string.as), ((TextView) auction.findViewById(R.id.a3m)).getText().toString());
        RuleFragment rules = shown(auction, RuleFragment.class);
        assertNotNull(rules);
        // Only non-empty rule text is required, not any particular wording.
        assertTrue(((TextView) rules.getView().findViewById(R.id.auction_rules_text)).getText().length() > 0);
        rules.getView().findViewById(R.id.auction_rules_close).performClick();
        assertNull(shown(auction, RuleFragment.class));
        auction.finish();
        // The third opening, after the rules were closed once, must not show them again, even once
        // the stake reply has arrived.
        auction = openAuction();
        AuctionActivity again = auction;
        // The stake came (the rules would open with it).
        waitFor(() -> text(again, R.id.a77).length() > 0);
        assertNull(shown(auction, RuleFragment.class));
    }

    /**
     * Collects each room reward's dressupId in list order and formats it with List.toString, for
     * example "[f301, f201]", so one string comparison checks both the contents and the order.
     */
    private static String rewardIds() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject reward : GameServerStub.State.roomRewards) {
            ids.add(reward.get("dressupId").getAsString());
        }
        return ids.toString();
    }

    @Test
    public void aRankedBidderClaimsTheRewardOnce() throws Exception {
        // A balance of 200 covers a bid of 150, which ranks the user first once bidding ends.
        GameServerStub.State.diamonds = 200;
        AuctionActivity auction = openAuction();
        bid(auction, 150);
        auction.finish();
        GameServerStub.State.auctionStage = 3;
        auction = openAuction();
        AuctionActivity ended = auction;
        // The rank, and the claim it allows (the stage's own answer may come after the rank's).
        waitFor(() -> "NO.1".equals(text(ended, R.id.a3m)) && ended.getString(R.string.at).equals(text(ended, R.id.a3l)));
        assertEquals("NO.1", ((TextView) auction.findViewById(R.id.a3m)).getText().toString());
        assertEquals(View.GONE, auction.findViewById(R.id.rv).getVisibility());
        TextView button = (TextView) auction.findViewById(R.id.a3l);
        assertEquals(auction.getString(R.string.at), button.getText().toString());
        // Clicking a3l while it shows R.string.at sends the claim; the wait below ends when the
        // button shows R.string.ap.
        button.performClick();
        // Claimed, the rank is asked for again and the button shows the reward taken.
        waitFor(() -> ended.getString(R.string.ap).equals(button.getText().toString()));
        // The server records the claim through its rewardClaimed flag.
        assertTrue(GameServerStub.State.rewardClaimed);
        // The first place's furniture (auction.json) joins the room rewards.
        assertEquals("[f301, f201]", rewardIds());
        assertEquals(auction.getString(R.string.al), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(auction.getString(R.string.ap), button.getText().toString());
        // After the claim the button is disabled, so it cannot send a second claim.
        assertTrue(!button.isEnabled());
    }
}
