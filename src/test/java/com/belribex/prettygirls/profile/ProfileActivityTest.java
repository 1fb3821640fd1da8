package com.belribex.prettygirls.profile;

import android.app.Activity;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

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
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
    }

    @After
    public void stopServer() {
        UMShareAPI.failSignInForTest(null);
        GameServerStub.stop();
    }

    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The splash, the hub, and the hub's personal-centre entry. */
    static ProfileActivity openCentre() throws Exception {
        Activity splash = StartProgram.launch(StartProgram.launcherIntent());
        Activity hub = StartProgram.launch(StartProgram.nextScreen(splash, 10000));
        hub.getWindow().getDecorView().findViewWithTag("profile").performClick();
        settle(300);
        ProfileActivity centre = (ProfileActivity) StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        settle(1500);
        return centre;
    }

    /** The centre, signed in with QQ. */
    static ProfileActivity signedInCentre() throws Exception {
        ProfileActivity centre = openCentre();
        centre.findViewById(R.id.ok).performClick();
        settle(3000);
        return centre;
    }

    /** The card at position of a strip, laid out as on screen. */
    static View card(Activity screen, int strip, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(strip);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The pay panel's button whose text is text. */
    static Button payButton(Activity screen, String text) {
        return find((ViewGroup) screen.findViewById(R.id.tj), text);
    }

    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) {
                return find((ViewGroup) child, text);
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aQqSignInIsBoundAndTheOwnProfileShows() throws Exception {
        ProfileActivity centre = openCentre();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ok).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.a79).getVisibility());

        centre.findViewById(R.id.ok).performClick();
        settle(3000);

        assertEquals("2", GameServerStub.RECEIVED.get("bindAccount").get("pid"));
        assertEquals("qq-openid-5f2c1a", GameServerStub.RECEIVED.get("bindAccount").get("puid"));
        assertEquals("0", GameServerStub.RECEIVED.get("bindAccount").get("isBand"));
        assertEquals("bound-token-7d41", UserPrefs.getToken(centre));
        assertEquals("true", UserPrefs.getLoginState(centre));
        assertEquals("u1001", UserPrefs.getUserId());
        assertEquals(100, DiamondManager.getInstance().getDiamonds());
        assertEquals(View.GONE, centre.findViewById(R.id.ok).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.a79).getVisibility());
        assertEquals("Lily", ((TextView) centre.findViewById(R.id.a79)).getText().toString());
        StartProgram.screenshot(centre, new File("target/screenshots/ProfileActivity-signed-in.png"));
        assertEquals("Party", ((TextView) card(centre, R.id.zp, 1).findViewById(R.id.card_name)).getText().toString());
    }

    @Test
    public void aBindTheServerCannotAnswerLogsOut() throws Exception {
        ProfileActivity centre = openCentre();
        GameServerStub.stop();
        centre.findViewById(R.id.ok).performClick();
        settle(3000);
        assertEquals("", UserPrefs.getLoginState(centre));
        assertEquals("", UserPrefs.getToken(centre));
        assertEquals(centre.getString(R.string.kb), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ok).getVisibility());
    }

    @Test
    public void aLockedPersonCardIsBoughtWithDiamondsAndUnlocks() throws Exception {
        ProfileActivity centre = signedInCentre();
        View party = card(centre, R.id.zp, 1);
        assertEquals(View.VISIBLE, party.findViewById(R.id.card_lock).getVisibility());

        party.performClick();
        settle(300);
        payButton(centre, centre.getString(R.string.pay_with_diamonds, "30")).performClick();
        settle(2000);

        assertEquals(70, GameServerStub.State.diamonds);
        assertTrue(GameServerStub.State.owned.contains("scene_person_2"));
        assertEquals(View.GONE, card(centre, R.id.zp, 1).findViewById(R.id.card_lock).getVisibility());
    }

    @Test
    public void aCardDearerThanTheDiamondsIsRefused() throws Exception {
        ProfileActivity centre = signedInCentre();
        card(centre, R.id.zp, 2).performClick();
        settle(300);
        payButton(centre, centre.getString(R.string.pay_with_diamonds, "500")).performClick();
        settle(2000);

        assertEquals(100, GameServerStub.State.diamonds);
        assertFalse(GameServerStub.State.owned.contains("scene_person_3"));
        assertEquals("not enough diamonds", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card(centre, R.id.zp, 2).findViewById(R.id.card_lock).getVisibility());
    }

    @Test
    public void aFailedPlatformSignInBindsNothing() throws Exception {
        UMShareAPI.failSignInForTest("QQ authorisation denied");
        ProfileActivity centre = openCentre();
        centre.findViewById(R.id.ok).performClick();
        settle(2000);
        assertNull(GameServerStub.RECEIVED.get("bindAccount"));
        assertEquals("", UserPrefs.getLoginState(centre));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ok).getVisibility());
    }
}
