/*
 * Opens MatterShopActivity from the MainActivity editor, reached from the hub with
 * "h5BackClothes", against GameServerStub, and covers a free unlock, an unlock by share, a failed
 * share, filtering by store category and a paid purchase. openShop stores the editor and the
 * intent that started the shop; assertReachesTheEditor and the paid test use both to hand the
 * shop's result back to that editor. Each unlock is checked in the editor's dressUpDataList and in
 * a freshly opened editor, so it must persist beyond the shop's result. Teardown resets the
 * payment and share answers the tests set.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.binding.PayDialog;
import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.PackageGridAdapter;
import com.belribex.prettygirls.StartProgram;
import com.belribex.stub.GameServerStub;
import com.belribex.stub.PaymentApp;
import com.cameras.prettygirls.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.belribex.prettygirls.ui.MainActivityTest.fromHub;
import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The material store, opened from the editor's store button, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatterShopActivityTest {
    @Before
    public void startServer() throws Exception {
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", 0).edit()
                .putString("token", "token-1").commit();
    }

    @After
    public void stopServer() {
        // Resets the payment and share answers so the next test does not inherit them.
        PaymentApp.answerPaidForTest(false);
        ShareAction.resetTestState();
        GameServerStub.stop();
    }

    /**
     * The editor that started the shop; set by openShop and given the shop's result later.
     */
    private MainActivity editor;
    /**
     * The intent that started the shop, passed back with receiveResult as the request being
     * answered.
     */
    private android.content.Intent toShop;

    private AppCompatActivity openShop() throws Exception {
        MainActivity editor = (MainActivity) fromHub("h5BackClothes");
        this.editor = editor;
        waitFor(() -> MainActivityTest.opened(editor));
        editor.findViewById(R.id.fm).performClick();
        // The intent is taken before launch, since getNextStartedActivity removes it from the
        // queue.
        toShop = shadowOf(editor).getNextStartedActivity();
        AppCompatActivity shop = (AppCompatActivity) StartProgram.launch(toShop);
        // The packages are listed.
        waitFor(() -> ((RecyclerView) shop.findViewById(R.id.hs)).getAdapter().getItemCount() > 0);
        return shop;
    }

    private static View row(Activity shop, int position) {
        RecyclerView list = (RecyclerView) shop.findViewById(R.id.hs);
        // Lays the list out at 720 by 1200 on each call, so the view holder for the position
        // exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ViewGroup payPanel(AppCompatActivity shop) {
        PayDialog pay = payDialog(shop);
        if (pay != null) {
            // Fails unless the dialog is showing; the returned panel's children are the buttons
            // the tests click by index.
            assertTrue(pay.showing);
            return (ViewGroup) ((ViewGroup) pay.getView()).getChildAt(0);
        }
        throw new AssertionError("no pay panel");
    }

    private static PayDialog payDialog(AppCompatActivity shop) {
        // Returns the first PayDialog found, or null when none is attached.
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PayDialog) {
                return (PayDialog) fragment;
            }
        }
        return null;
    }

    private static boolean ownsLocally(String packageId) {
        // load runs on each call, so every poll reads the package ids anew.
        DressUpSettings.load(org.robolectric.RuntimeEnvironment.getApplication());
        return DressUpSettings.getPackageIds().contains(packageId);
    }

    @Test
    public void aFreePackageUnlocksAndTakesItsCategoryBackToTheEditor() throws Exception {
        AppCompatActivity shop = openShop();
        assertEquals(3, ((RecyclerView) shop.findViewById(R.id.hs)).getAdapter().getItemCount());
        // The first click unlocks free package p1; the second click, on the now-owned row, returns
        // RESULT_OK with categoryId "2" and finishes the shop.
        row(shop, 0).performClick();
        waitFor(() -> ownsLocally("p1"));
        assertTrue(ownsLocally("p1"));
        row(shop, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("2", shadowOf(shop).getResultIntent().getStringExtra("categoryId"));
        assertTrue(shop.isFinishing());
        // Back in the editor the package's face is in the wardrobe, and so it is on the next start.
        assertReachesTheEditor(shadowOf(shop).getResultIntent(), "2", "2001");
    }

    @Test
    public void aConfirmedShareUnlocksThePackageForGood() throws Exception {
        // The share answer must be set before the shop opens.
        ShareAction.setTestResult(ShareAction.Result.SUCCESS);
        AppCompatActivity shop = openShop();
        row(shop, 1).performClick();
        shop.findViewById(R.id.h6).performClick();
        // Waiting for getUserInfo as well gives the refresh reply the chance to overwrite the
        // unlock before the check.
        waitFor(() -> ownsLocally("p2") && GameServerStub.RECEIVED.containsKey("getUserInfo"));
        // The server's answer to the user refresh, sent before the unlock, doesn't take it back.
        assertReachesTheEditor(new android.content.Intent().putExtra("categoryId", "3"), "3", "3001");
        assertTrue(ownsLocally("p2"));
    }

    private void assertReachesTheEditor(android.content.Intent result, String categoryId, String dressupId) throws Exception {
        // The result goes to the editor that opened the shop, which must then show dressupId in
        // the category; a new editor from the hub must show it too.
        shadowOf(editor).receiveResult(toShop, Activity.RESULT_OK, result);
        waitFor(() -> items(editor, categoryId).contains(dressupId));
        MainActivity next = (MainActivity) fromHub("h5BackClothes");
        waitFor(() -> MainActivityTest.opened(next));
        assertTrue(items(next, categoryId).contains(dressupId));
    }

    @Test
    public void eachStoreCategoryListsItsOwnPackages() throws Exception {
        AppCompatActivity shop = openShop();
        assertEquals(3, ((RecyclerView) shop.findViewById(R.id.hs)).getAdapter().getItemCount());
        RecyclerView categories = (RecyclerView) shop.findViewById(R.id.ib);
        // The category bar is laid out at 720 by 100 so its second item has a view holder to
        // click.
        categories.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 720, 100);
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        PackageGridAdapter sets = (PackageGridAdapter) ((RecyclerView) shop.findViewById(R.id.ij)).getAdapter();
        waitFor(() -> sets.getItemCount() > 0);
        // The second category lists only package p4.
        assertEquals(1, sets.getItemCount());
        assertEquals("p4", sets.items.get(0).getPackageId());
    }

    @Test
    public void aSharedPackageStaysLockedWhenTheShareFails() throws Exception {
        AppCompatActivity shop = openShop();
        row(shop, 1).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.bo).getVisibility());
        shop.findViewById(R.id.h6).performClick();
        // The share has answered: QQ is not installed.
        waitFor(() -> (SHARE_MEDIA.QQ + shop.getString(R.string.dc)).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ownsLocally("p2"));
    }

    @Test
    public void aPaidPackageIsBoughtWithDiamondsButNotWithAnUnpaidPayment() throws Exception {
        AppCompatActivity shop = openShop();
        row(shop, 2).performClick();
        // Child 3 starts the external payment, which answers unpaid here, so nothing is bought.
        payPanel(shop).getChildAt(3).performClick();
        // The payment app has answered "not paid" and the panel closed.
        waitFor(() -> !payDialog(shop).showing);
        assertFalse(GameServerStub.State.owned.contains("pkg_skirt"));

        // With 5 diamonds, against the 6 the purchase later takes (100 down to 94), the server
        // refuses.
        GameServerStub.State.diamonds = 5;
        row(shop, 2).performClick();
        payPanel(shop).getChildAt(2).performClick();
        // The server's refusal is handled: the panel stays, its buttons usable again.
        waitFor(() -> GameServerStub.RECEIVED.containsKey("payWithDiamond") && payPanel(shop).getChildAt(2).isEnabled());
        assertFalse(GameServerStub.State.owned.contains("pkg_skirt"));
        assertEquals(5, GameServerStub.State.diamonds);

        GameServerStub.State.diamonds = 100;
        payPanel(shop).getChildAt(2).performClick();
        // Bought, and the shop has heard it (the panel closes as it does).
        waitFor(() -> GameServerStub.State.owned.contains("pkg_skirt") && GameServerStub.State.diamonds == 94
                && !payDialog(shop).showing);
        assertTrue(GameServerStub.State.owned.contains("pkg_skirt"));
        assertEquals(94, GameServerStub.State.diamonds);

        // Back in the editor, the purchase brings the package's skirt into the wardrobe.
        shadowOf(editor).receiveResult(toShop, Activity.RESULT_OK,
                new android.content.Intent().putExtra("categoryId", "6"));
        // Ids are listed in the category's order, so the purchased skirt 6002 comes before 6001.
        waitFor(() -> "6002 6001".equals(items(editor, "6")));
        assertEquals("6002 6001", items(editor, "6"));
    }

    private static String items(MainActivity editor, String categoryId) {
        // Joins the dressup ids of every category with this id, space-separated and trimmed; an
        // unknown category gives an empty string.
        StringBuilder items = new StringBuilder();
        for (com.belribex.prettygirls.entity.DressUpInfo.DataBean category : editor.dressUpDataList) {
            if (categoryId.equals(category.getCategoryId())) {
                for (com.belribex.prettygirls.entity.DressUpInfo.DataBean.DressupListBean item : category.getDressupList()) {
                    items.append(item.getDressupId()).append(' ');
                }
            }
        }
        return items.toString().trim();
    }
}
