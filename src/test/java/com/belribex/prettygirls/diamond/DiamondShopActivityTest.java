/*
 * Drives the diamond shop under Robolectric. A test opens the hub, clicks the view tagged
 * "diamondShop", launches the intent that was started, and waits until the list and balance come
 * from GameServerStub. Products are chosen by clicking RecyclerView rows after forcing a layout,
 * and the pay panel is a PayDialog fragment whose visible buttons are read top to bottom.
 * PaymentApp records the app and product it was asked to pay for, and answers paid or not paid
 * according to answerPaidForTest. GameServerStub.State holds the balance, the owned products and
 * the pay switches that the assertions read.
 */
package com.belribex.prettygirls.diamond;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belribex.binding.PayDialog;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.ui.NavigationActivity;
import com.belribex.stub.GameServerStub;
import com.belribex.stub.PaymentApp;
import com.cameras.prettygirls.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The diamond shop, opened from the hub: diamonds are bought with money through the pay panel and
 * the payment app's stand-in, and the game server's stand-in keeps the balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiamondShopActivityTest {
    @Before
    public void startServer() throws Exception {
        // Reset before the server starts, so each test begins with a balance of 100, nothing owned
        // and no pay switches set.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        PrettyGirlsApplication.init(RuntimeEnvironment.getApplication());
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "bound-token-7d41");
    }

    @After
    public void stopServer() {
        // Reset so that a later test which never calls answerPaidForTest(true) gets "not paid".
        PaymentApp.answerPaidForTest(false);
        GameServerStub.stop();
    }

    private static DiamondShopActivity openShop() throws Exception {
        return openShop(Robolectric.buildActivity(NavigationActivity.class).setup().get());
    }

    private static DiamondShopActivity openShop(Activity hub) throws Exception {
        hub.getWindow().getDecorView().findViewWithTag("diamondShop").performClick();
        // Robolectric only records the started intent, so StartProgram.launch builds the shop from
        // it.
        DiamondShopActivity shop = (DiamondShopActivity) StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        // The server's banner and three products replace the placeholder's five rows, and the
        // balance shown is the server's.
        waitFor(() -> ((RecyclerView) shop.findViewById(R.id.z1)).getAdapter().getItemCount() == 4
                && String.valueOf(GameServerStub.State.diamonds).equals(balance(shop)));
        // The expected count of 4 is one banner plus three products; row 0 is the banner, and rows
        // 1 to 3 are the products.
        return shop;
    }

    private static View row(Activity shop, int position) {
        RecyclerView list = (RecyclerView) shop.findViewById(R.id.z1);
        // An unlaid-out RecyclerView has no view holders, and findViewHolderForAdapterPosition
        // would return null. 720x2400 px, which is 360x1200 dp at xhdpi's factor of 2, is tall
        // enough to bind all four rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The pay panel's shown buttons, top to bottom, after asserting the panel is up. */
    private static List<Button> buttons(DiamondShopActivity shop) {
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PayDialog) {
                // Fails here if the panel exists but is hidden, rather than reading buttons nobody
                // can see.
                assertTrue(((PayDialog) fragment).showing);
                // The buttons are direct children of the root's first child; those hidden for apps
                // that are switched off are skipped below.
                ViewGroup panel = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
                List<Button> shown = new ArrayList<>();
                for (int i = 0; i < panel.getChildCount(); i++) {
                    if (panel.getChildAt(i) instanceof Button && panel.getChildAt(i).getVisibility() == View.VISIBLE) {
                        shown.add((Button) panel.getChildAt(i));
                    }
                }
                return shown;
            }
        }
        // No PayDialog fragment was added at all.
        throw new AssertionError("no pay panel");
    }

    private static String texts(List<Button> buttons) {
        List<String> texts = new ArrayList<>();
        for (Button button : buttons) {
            texts.add(button.getText().toString());
        }
        // List.toString gives the "[a, b]" form that the tests compare against.
        return texts.toString();
    }

    /** The pay panel's first payment app's button (Alipay while no switch is stored). */
    private static Button moneyButton(DiamondShopActivity shop) {
        return buttons(shop).get(0);
    }

    private static String balance(Activity shop) {
        return ((TextView) shop.findViewById(R.id.a5b)).getText().toString();
    }

    @Test
    public void showsTheBannerTheProductsAndTheBalance() throws Exception {
        DiamondShopActivity shop = openShop();
        assertEquals(4, ((RecyclerView) shop.findViewById(R.id.z1)).getAdapter().getItemCount());
        assertEquals("100", balance(shop));
    }

    @Test
    public void diamondsNotPaidForLeaveTheBalance() throws Exception {
        DiamondShopActivity shop = openShop();
        // Row 1 is the first product, which PaymentApp then reports as diamond_60.
        row(shop, 1).performClick();
        Button money = moneyButton(shop);
        money.performClick();
        // The payment app's "not paid" handled: its notice is up.
        waitFor(() -> shop.getString(R.string.pay_not_paid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("diamond_60", PaymentApp.lastProductId);
        assertEquals(UserPrefs.ALIPAY, PaymentApp.lastApp);
        // Both the server and the screen still show the starting 100.
        assertEquals(100, GameServerStub.State.diamonds);
        assertEquals("100", balance(shop));
        assertEquals(shop.getString(R.string.pay_not_paid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diamondsPaidForAreAddedToTheBalance() throws Exception {
        PaymentApp.answerPaidForTest(true);
        DiamondShopActivity shop = openShop();
        // Row 2 is the second product: the balance goes from 100 to 400, so 300 diamonds are
        // granted.
        row(shop, 2).performClick();
        moneyButton(shop).performClick();
        // Confirmed at the server, the balance is asked for again.
        waitFor(() -> "400".equals(balance(shop)));
        assertEquals(400, GameServerStub.State.diamonds);
        assertEquals("400", balance(shop));
        // The notice is formatted with the diamonds granted and the price.
        assertEquals(shop.getString(R.string.ed, "300", "30"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diamondsAreOfferedForMoneyOnlyThroughEveryAppNotSwitchedOff() throws Exception {
        DiamondShopActivity shop = openShop();
        row(shop, 1).performClick();
        // No diamond button: diamonds are bought with money. No switch stored yet: every app.
        assertEquals("[支付宝支付¥6, QQ钱包支付¥6, 微信支付¥6, 关闭]", texts(buttons(shop)));
    }

    /** The start (splash, hub) with the stand-in's pay switches, then the shop's first product. */
    private static DiamondShopActivity payFromTheStart(String paySwitch) throws Exception {
        // Set before the splash starts, so the start sequence loads these switches from the
        // server.
        GameServerStub.State.paySwitch = com.google.gson.JsonParser.parseString(paySwitch).getAsJsonObject();
        Activity splash = StartProgram.launch(StartProgram.launcherIntent());
        // The splash moves on to the hub, and the shop is opened from that hub instead of a
        // freshly built one.
        DiamondShopActivity shop = openShop(StartProgram.launch(StartProgram.nextScreen(splash, 10000)));
        row(shop, 1).performClick();
        return shop;
    }

    @Test
    public void thePanelOffersOnlyTheAppsThePaySwitchesTurnOn() throws Exception {
        DiamondShopActivity shop = payFromTheStart("{\"alipay\":false,\"qqPay\":true,\"wechatPay\":false}");
        // Only the one app that is switched on remains, along with the close button.
        assertEquals("[QQ钱包支付¥6, 关闭]", texts(buttons(shop)));
        buttons(shop).get(0).performClick();
        // The payment app's "not paid" handled: nothing is granted.
        waitFor(() -> shop.getString(R.string.pay_not_paid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(UserPrefs.QQ_PAY, PaymentApp.lastApp);
        assertEquals("diamond_60", PaymentApp.lastProductId);
        assertEquals(100, GameServerStub.State.diamonds);
        // A payment that was not completed records no ownership on the server.
        assertFalse(GameServerStub.State.owned.contains("diamond_60"));
    }

    @Test
    public void withEveryPaySwitchOffThePanelHasNoMoneyButton() throws Exception {
        DiamondShopActivity shop = payFromTheStart("{\"alipay\":false,\"qqPay\":false,\"wechatPay\":false}");
        assertEquals("[关闭]", texts(buttons(shop)));
    }

    @Test
    public void aProductThatCannotBeBoughtNowOpensNoPayPanel() throws Exception {
        DiamondShopActivity shop = openShop();
        // Row 3 is the third product; the check passes whether a PayDialog was never added or was
        // added but not shown.
        row(shop, 3).performClick();
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PayDialog) {
                assertFalse(((PayDialog) fragment).showing);
            }
        }
    }
}
