/*
 * Exercises the personal centre reached from the hub: sign-in bound through GameServerStub, and
 * scene cards bought with diamonds. The static helpers openCentre, signedInCentre, signedIn, card
 * and payButton are also used by ProfileSettingActivityTest, so their waits decide when the centre
 * counts as loaded and signed in. signedIn requires three facts together: the stored login state,
 * the header name and a DiamondManager balance equal to GameServerStub.State.diamonds.
 * UMShareAPI.failSignInForTest controls whether the platform sign-in fails.
 */
package com.belribex.prettygirls.profile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.diamond.DiamondManager;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal centre, opened from the hub as the program does: sign-in with the Umeng
 * stand-in's account bound at the game server's stand-in, and the scene cards bought with diamonds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileActivityTest {
    @Before
    public void startServer() throws Exception {
        // Static server state is reset first, so balances, owned cards and recorded requests start
        // fresh.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
    }

    @After
    public void stopServer() {
        // Called with null after every test, including the one that sets a failure message.
        UMShareAPI.failSignInForTest(null);
        GameServerStub.stop();
    }

    /** The splash, the hub, and the hub's personal-centre entry: the centre, its scene cards loaded. */
    static ProfileActivity openCentre() throws Exception {
        Activity splash = StartProgram.launch(StartProgram.launcherIntent());
        Activity hub = StartProgram.launch(StartProgram.nextScreen(splash, 10000));
        hub.getWindow().getDecorView().findViewWithTag("profile").performClick();
        // peekNextStartedActivity does not consume the intent, so the start can be polled before
        // getNextStartedActivity takes it.
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        ProfileActivity centre = (ProfileActivity) StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        // The placeholder cards have no name; the server's cards replace them.
        waitFor(() -> cardName(centre, R.id.zp, 1).length() > 0);
        return centre;
    }

    /** The centre, signed in with QQ. */
    static ProfileActivity signedInCentre() throws Exception {
        ProfileActivity centre = openCentre();
        centre.findViewById(R.id.ok).performClick();
        waitFor(() -> signedIn(centre));
        return centre;
    }

    /**
     * The sign-in has run to its end: the login stored, the header showing the profile's name, and
     * the balance the server's.
     */
    static boolean signedIn(ProfileActivity centre) {
        // The literal comes first, so a null login state counts as not signed in instead of
        // throwing.
        return "true".equals(UserPrefs.getLoginState(centre))
                && ((TextView) centre.findViewById(R.id.a79)).getText().length() > 0
                && DiamondManager.getInstance().getDiamonds() == GameServerStub.State.diamonds;
    }

    static String cardName(Activity screen, int strip, int position) {
        return ((TextView) card(screen, strip, position).findViewById(R.id.card_name)).getText().toString();
    }

    /** The card at position of a strip, laid out as on screen. */
    static View card(Activity screen, int strip, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(strip);
        // The strip is measured and laid out by hand at 2000 by 300 pixels, so the positions the
        // tests use get view holders. Without the layout, findViewHolderForAdapterPosition returns
        // null and itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The pay panel's button whose text is text. */
    static Button payButton(Activity screen, String text) {
        // The price is part of the label, so callers format pay_with_diamonds with the card's
        // price to find its button.
        return find((ViewGroup) screen.findViewById(R.id.tj), text);
    }

    /**
     * Returns the first Button found depth first whose text equals text, or null. Callers poll on
     * null while the panel is still opening.
     */
    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            // Recurses into nested groups, so buttons inside inner layouts are found too.
            if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) {
                return find((ViewGroup) child, text);
            }
        }
        return null;
    }

    /**
     * Native graphics mode, so the screenshot taken below holds rendered pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aQqSignInIsBoundAndTheOwnProfileShows() throws Exception {
        ProfileActivity centre = openCentre();
        // Before sign-in, ok is visible and a79 is gone.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ok).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.a79).getVisibility());

        centre.findViewById(R.id.ok).performClick();
        waitFor(() -> signedIn(centre));

        // RECEIVED holds the parameters of each request by endpoint name. Here the bind's pid,
        // puid and isBand are checked as sent.
        assertEquals("2", GameServerStub.RECEIVED.get("bindAccount").get("pid"));
        assertEquals("qq-openid-5f2c1a", GameServerStub.RECEIVED.get("bindAccount").get("puid"));
        assertEquals("0", GameServerStub.RECEIVED.get("bindAccount").get("isBand"));
        // The token returned by the bind replaces any stored before, and the user id and
        // 100-diamond balance come from the server.
        assertEquals("bound-token-7d41", UserPrefs.getToken(centre));
        assertEquals("true", UserPrefs.getLoginState(centre));
        assertEquals("u1001", UserPrefs.getUserId());
        assertEquals(100, DiamondManager.getInstance().getDiamonds());
        assertEquals(View.GONE, centre.findViewById(R.id.ok).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.a79).getVisibility());
        assertEquals("Lily", ((TextView) centre.findViewById(R.id.a79)).getText().toString());
        // Saves the signed-in screen as a PNG under target/screenshots.
        StartProgram.screenshot(centre, new File("target/screenshots/ProfileActivity-signed-in.png"));
        // Once signed in, the card at position 1 still carries the server's name.
        assertEquals("Party", ((TextView) card(centre, R.id.zp, 1).findViewById(R.id.card_name)).getText().toString());
    }

    @Test
    public void aBindTheServerCannotAnswerLogsOut() throws Exception {
        ProfileActivity centre = openCentre();
        // The server goes down after the centre has loaded its cards, so only the bind request
        // fails.
        GameServerStub.stop();
        centre.findViewById(R.id.ok).performClick();
        // The refused bind's notice: its answer handled.
        waitFor(() -> centre.getString(R.string.kb).equals(ShadowToast.getTextOfLatestToast()));
        // A failed bind leaves login state and token as empty strings, not null, and ok stays
        // visible.
        assertEquals("", UserPrefs.getLoginState(centre));
        assertEquals("", UserPrefs.getToken(centre));
        assertEquals(centre.getString(R.string.kb), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ok).getVisibility());
    }

    @Test
    public void aLockedPersonCardIsBoughtWithDiamondsAndUnlocks() throws Exception {
        ProfileActivity centre = signedInCentre();
        // Card 1 of strip zp starts locked.
        View party = card(centre, R.id.zp, 1);
        assertEquals(View.VISIBLE, party.findViewById(R.id.card_lock).getVisibility());

        party.performClick();
        // The pay panel opens asynchronously, so the button priced at 30 is polled for before
        // being clicked.
        waitFor(() -> payButton(centre, centre.getString(R.string.pay_with_diamonds, "30")) != null);
        payButton(centre, centre.getString(R.string.pay_with_diamonds, "30")).performClick();
        // Bought, the profile reloads and the card comes unlocked.
        waitFor(() -> card(centre, R.id.zp, 1).findViewById(R.id.card_lock).getVisibility() == View.GONE);

        // Worked numbers: 100 diamonds less the price of 30 leaves 70, and scene_person_2 joins
        // the owned set.
        assertEquals(70, GameServerStub.State.diamonds);
        assertTrue(GameServerStub.State.owned.contains("scene_person_2"));
        assertEquals(View.GONE, card(centre, R.id.zp, 1).findViewById(R.id.card_lock).getVisibility());
    }

    @Test
    public void aCardDearerThanTheDiamondsIsRefused() throws Exception {
        ProfileActivity centre = signedInCentre();
        // Card 2 is priced at 500, more than the 100 the account holds.
        card(centre, R.id.zp, 2).performClick();
        waitFor(() -> payButton(centre, centre.getString(R.string.pay_with_diamonds, "500")) != null);
        payButton(centre, centre.getString(R.string.pay_with_diamonds, "500")).performClick();
        // The refusal's notice: the server's answer handled.
        waitFor(() -> "not enough diamonds".equals(ShadowToast.getTextOfLatestToast()));

        // The refusal leaves the balance at 100, the card unowned and its lock showing.
        assertEquals(100, GameServerStub.State.diamonds);
        assertFalse(GameServerStub.State.owned.contains("scene_person_3"));
        assertEquals("not enough diamonds", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card(centre, R.id.zp, 2).findViewById(R.id.card_lock).getVisibility());
    }

    @Test
    public void aFailedPlatformSignInBindsNothing() throws Exception {
        // Set before the centre opens, so the sign-in click below meets the failure.
        UMShareAPI.failSignInForTest("QQ authorisation denied");
        ProfileActivity centre = openCentre();
        centre.findViewById(R.id.ok).performClick();
        // The platform's refusal handled: the sign-in's spinner is down again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // No bind request reaches the server and no login is stored.
        assertNull(GameServerStub.RECEIVED.get("bindAccount"));
        assertEquals("", UserPrefs.getLoginState(centre));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ok).getVisibility());
    }
}
