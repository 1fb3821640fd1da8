package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.binding.PayDialog;
import com.belribex.prettygirls.StartProgram;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app web page with its links, and the challenge screen of the hub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebAndChallengeTest {
    @Before
    public void startServer() throws Exception {
        GameServerStub.State.reset();
        ShareAction.resetTestState();
        GameServerStub.start(GameServerStub.DATA);
        // commit writes synchronously, so the token is stored before any screen opens and reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", 0).edit()
                .putString("token", "token-1").commit();
    }

    @After
    public void stopServer() {
        GameServerStub.stop();
    }

    private static WebActivity openPage() throws Exception {
        Activity hub = MainActivityTest.fromHubScreen();
        WebActivity.open(hub, "https://pages.example/offer.html");
        WebActivity web = (WebActivity) StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        // Its pay panel is in place for the page's pay links.
        waitFor(() -> payDialog(web) != null && payDialog(web).getView() != null);
        return web;
    }

    /**
     * Checks every attached fragment and keeps the last PayDialog found. It returns null until one
     * is added, which openPage's wait depends on.
     */
    private static PayDialog payDialog(WebActivity web) {
        PayDialog pay = null;
        for (Fragment fragment : web.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PayDialog) {
                pay = (PayDialog) fragment;
            }
        }
        return pay;
    }

    /** The page follows one of its prettygirls:// links. */
    private static void follow(WebActivity web, String link) {
        // Under Robolectric, launch only records a start on the WebActivity shadow. The router
        // actually runs when it is built from that recorded intent on the next line.
        RouterActivity.launch(web, link, null);
        Robolectric.buildActivity(RouterActivity.class, shadowOf(web).getNextStartedActivity()).setup();
    }

    @Test
    public void thePageGetsTheUserAndItsPayLinkNeedsAPaidPayment() throws Exception {
        WebActivity web = openPage();
        // JsInterface is an inner class, so it is created on this WebActivity. getUserInfo returns
        // JSON text, which is checked here by substring.
        String user = web.new JsInterface().getUserInfo();
        assertTrue(user, user.contains("\"token\":\"token-1\"") && user.contains("\"osid\":\"2\""));

        follow(web, "prettygirls://pay?payName=Gift&payPrice=6&payProductId=gift6");
        waitFor(() -> payDialog(web).showing);
        PayDialog pay = payDialog(web);
        assertTrue(pay.showing);
        ((ViewGroup) ((ViewGroup) pay.getView()).getChildAt(0)).getChildAt(3).performClick();
        // The payment app has answered "not paid".
        waitFor(() -> web.getString(R.string.pay_not_paid).equals(ShadowToast.getTextOfLatestToast()));
        // After the not-paid answer the dialog is closed and gift6 is missing from the stub's
        // owned set, so nothing was granted.
        assertFalse(pay.showing);
        assertFalse(GameServerStub.State.owned.contains("gift6"));
    }

    @Test
    public void theShareLinkSharesThePageAndAMissingAppIsReported() throws Exception {
        WebActivity web = openPage();
        follow(web, "prettygirls://share?title=Spring&desc=New%20tops&url=https://pages.example/spring.html");
        // The link's effect is seen when bo becomes visible. Only after that is h6 clicked.
        waitFor(() -> web.findViewById(R.id.bo).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, web.findViewById(R.id.bo).getVisibility());
        web.findViewById(R.id.h6).performClick();
        // The share has answered: QQ is not installed.
        waitFor(() -> (SHARE_MEDIA.QQ + web.getString(R.string.dc)).equals(ShadowToast.getTextOfLatestToast()));
        // ShareAction records the platform and URL of the last share, which shows that the url
        // query parameter was passed on unchanged.
        assertEquals(SHARE_MEDIA.QQ, ShareAction.lastPlatform);
        assertEquals("https://pages.example/spring.html", ShareAction.lastUrl);
    }

    @Test
    public void theChallengeScreenShowsTheChallengeAndStartsIt() throws Exception {
        Activity hub = MainActivityTest.fromHubScreen();
        // The hub's entry is found by its view tag, not by an id.
        hub.getWindow().getDecorView().findViewWithTag("challenge").performClick();
        AppCompatActivity challenge = (AppCompatActivity) StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        // The title comes asynchronously from the stub's data, so it is polled before it is
        // asserted.
        waitFor(() -> "Spring outing".equals(((TextView) challenge.findViewById(R.id.bb)).getText().toString()));
        assertEquals("Spring outing", ((TextView) challenge.findViewById(R.id.bb)).getText().toString());
        challenge.findViewById(R.id.aq).performClick();
        // aq starts MainActivity with actionChallenge as the origin extra and c1 as the dress data
        // extra.
        Intent editor = shadowOf(challenge).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("actionChallenge", editor.getStringExtra(MainActivity.INTENT_FROM_KEY));
        assertEquals("c1", editor.getStringExtra(MainActivity.DRESS_DATA_KEY));
    }
}
