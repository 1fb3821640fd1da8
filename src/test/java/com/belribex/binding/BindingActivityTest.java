/*
 * Robolectric tests of signing in with QQ from the sign-in screen and binding that account at
 * GameServerStub, which is started fresh for each test and stopped after it. A shared helper opens
 * BindingActivity as NavigationActivity's call starts it and taps the QQ button. Each test then
 * waits on stored preferences or on the loading dialog closing before checking the server's
 * received request, UserPrefs, the result and any toast.
 */
package com.belribex.binding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.ui.NavigationActivity;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in with a platform account (Umeng's stand-in) bound at the game server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingActivityTest {
    @Before
    public void startServer() throws Exception {
        // State is reset before the server starts, so every test begins from the same server
        // values.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        // as the splash screen does at start
        com.belribex.prettygirls.PrettyGirlsApplication.init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // Null undoes any sign-in failure a test forced with failSignInForTest.
        UMShareAPI.failSignInForTest(null);
        GameServerStub.stop();
    }

    /**
     * The sign-in screen as a screen starts it for a result, with its QQ choice tapped; its
     * loading spinner (the latest dialog) shows until the sign-in and the bind are answered.
     */
    private static BindingActivity signInWithQq() throws Exception {
        Activity hub = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        BindingActivity.startBindingForResult(hub);
        // The intent the hub started for a result is reused, so the screen gets exactly what
        // startBindingForResult put in it.
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.binding_qq).performClick();
        return binding;
    }

    @Test
    public void aQqSignInIsBoundAndItsTokenStored() throws Exception {
        BindingActivity binding = signInWithQq();
        // Waiting on the stored token first lets the bind finish before its request and results
        // are checked.
        waitFor(() -> "bound-token-7d41".equals(UserPrefs.getToken(binding)));
        assertEquals("qq-openid-5f2c1a", GameServerStub.RECEIVED.get("bindAccount").get("puid"));
        assertEquals("2", GameServerStub.RECEIVED.get("bindAccount").get("pid"));
        assertEquals("bound-token-7d41", UserPrefs.getToken(binding));
        assertEquals("true", UserPrefs.getLoginState(binding));
        assertEquals("Xiaomei", UserPrefs.getNickname(binding));
        // the server's id of the signed-in user is kept too
        waitFor(() -> "u1001".equals(UserPrefs.getUserId()));
        // A successful bind closes the screen with RESULT_OK for its caller.
        assertTrue(binding.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
    }

    @Test
    public void onceBoundTheDiamondBalanceIsTheServers() throws Exception {
        BindingActivity binding = signInWithQq();
        waitFor(() -> "bound-token-7d41".equals(UserPrefs.getToken(binding)));
        // The balance changes only after binding, so 37 can reach the client only through refresh.
        GameServerStub.State.diamonds = 37;
        final int[] told = new int[1];
        com.belribex.prettygirls.diamond.DiamondManager.getInstance().addListener(
                new com.belribex.prettygirls.diamond.DiamondManager.DiamondListener() {
                    @Override
                    public void onDiamondChanged() {
                        told[0]++;
                    }
                });
        com.belribex.prettygirls.diamond.DiamondManager.getInstance().refresh();
        waitFor(() -> com.belribex.prettygirls.diamond.DiamondManager.getInstance().getDiamonds() == 37);
        assertEquals(37, com.belribex.prettygirls.diamond.DiamondManager.getInstance().getDiamonds());
        // Exactly one change notice is expected for that single refresh.
        assertEquals(1, told[0]);
    }

    @Test
    public void aFailedSignInBindsNothingAndStaysOnTheChoice() throws Exception {
        UMShareAPI.failSignInForTest("QQ authorisation denied");
        BindingActivity binding = signInWithQq();
        // The loading dialog is captured right after the tap, before it can close.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // A failed platform sign-in must stop before any bind request is sent.
        assertNull(GameServerStub.RECEIVED.get("bindAccount"));
        assertEquals("", UserPrefs.getToken(binding));
        assertFalse(binding.isFinishing());
    }

    @Test
    public void aBindThatCannotReachTheServerIsReportedAndStoresNoToken() throws Exception {
        // Stopping the server first makes the bind request fail after the platform sign-in
        // succeeds.
        GameServerStub.stop();
        BindingActivity binding = signInWithQq();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals("", UserPrefs.getToken(binding));
        assertEquals("", UserPrefs.getLoginState(binding));
        // The failure is shown to the user as a toast, and the screen stays open for another try.
        assertTrue(ShadowToast.getLatestToast() != null);
        assertFalse(binding.isFinishing());
    }
}
