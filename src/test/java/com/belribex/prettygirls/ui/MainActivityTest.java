/*
 * Drives the dress-up editor MainActivity through Robolectric with native graphics, against the
 * game server stub reset and started before each test. Tests reach the editor from the hub either
 * by a tagged hub button or through startWithCategory with a saved outfit as JSON, then wait on
 * the editor's own fields (tabItems, modelImageView.drawableBeans, stickerView, currentCategoryId,
 * propsNum). Worn items are read as "category/item" pairs joined by spaces, so checks use contains
 * or sortedLayers rather than depend on layer order. After each test the payment answer is set
 * back to unpaid and the server stops.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belribex.commons.util.StorageUtil;
import com.belribex.prettygirls.ChallengeTipsFragment;
import com.belribex.prettygirls.CoinBalance;
import com.belribex.prettygirls.DressDataStore;
import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.DressupFragment;
import com.belribex.prettygirls.SaveResultFragment;
import com.belribex.prettygirls.TextStyleFragment;
import com.cameras.prettygirls.R;
import com.xiaopo.flying.sticker.TextSticker;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.entity.DrawableBean;
import com.belribex.stub.GameServerStub;
import com.belribex.stub.PaymentApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dress-up editor, opened from the hub as the program does, against the game server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Before
    public void startServer() throws Exception {
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
    }

    @After
    public void stopServer() {
        // The payment answer is static, so a test that switched it to paid would otherwise carry
        // that into the next one.
        PaymentApp.answerPaidForTest(false);
        GameServerStub.stop();
    }

    /** The splash, the hub and the hub's section button: the screen that section starts. */
    static Activity fromHub(String section) throws Exception {
        Activity splash = StartProgram.launch(StartProgram.launcherIntent());
        Activity hub = StartProgram.launch(StartProgram.nextScreen(splash, 10000));
        hub.getWindow().getDecorView().findViewWithTag(section).performClick();
        // The hub may start the next screen only after posted work runs, so this waits until an
        // intent is queued before taking it.
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent next = shadowOf(hub).getNextStartedActivity();
        return StartProgram.launch(next);
    }

    /**
     * The editor has its catalog: the tabs up to the text tab, the first tab opened (so no later
     * tab restore moves off a tab a test selects) and the model shown.
     */
    static boolean opened(MainActivity editor) {
        // With the catalog of the first test, tabs "2 3 5 6 4 101" contains "101" and passes; the
        // check is on the tab ids, not on the number of tabs.
        return editor.currentCategoryId != null && tabs(editor).contains("101")
                && editor.modelImageView.getVisibility() == View.VISIBLE;
    }

    static String tabs(MainActivity editor) {
        // Ids in tab order, each followed by a space that trim removes at the end, e.g. "2 3 5 6 4
        // 101"; no tabs gives "".
        StringBuilder tabs = new StringBuilder();
        for (com.belribex.prettygirls.DressupTab tab : editor.tabItems) {
            tabs.append(tab.categoryId).append(' ');
        }
        return tabs.toString().trim();
    }

    static String layers(MainActivity editor) {
        // One "categoryId/dressupId" per worn layer in drawableBeans order, e.g. "1/1915 2/1609
        // 3/1913".
        StringBuilder ids = new StringBuilder();
        for (DrawableBean bean : editor.modelImageView.drawableBeans) {
            ids.append(bean.getCategoryId()).append('/').append(bean.getDressupId()).append(' ');
        }
        return ids.toString().trim();
    }

    /** Taps the item of the category's panel; the caller waits for what the tap does. */
    static void tapItem(MainActivity editor, String categoryId, int position) throws InterruptedException {
        DressupFragment panel = editor.findFragment(MainActivity.dressupTag(categoryId));
        RecyclerView list = panel.recycler;
        // Items come in asynchronously, so the adapter must hold the position before its holder is
        // looked for.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        // The list is measured and laid out by hand at 720 by 400 px so RecyclerView binds its
        // holders; without a layout findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void selectTab(MainActivity editor, String categoryId) throws InterruptedException {
        // Every tab whose id matches is selected; an id not among tabItems selects none and the
        // wait below is never met.
        for (int i = 0; i < editor.tabItems.size(); i++) {
            if (editor.tabItems.get(i).categoryId.equals(categoryId)) {
                editor.categoryTabLayout.selectTab(i);
            }
        }
        // A clothes tab shows a DressupFragment tagged by dressupTag, the text tab a
        // TextStyleFragment tagged by class name plus id, so either fragment counts as the tab
        // being open.
        waitFor(() -> editor.findFragment(MainActivity.dressupTag(categoryId)) != null
                || editor.findFragment(TextStyleFragment.class.getName() + categoryId) != null);
    }

    @Test
    public void opensWithTheCatalogTabsAndTheDefaultModel() throws Exception {
        MainActivity editor = (MainActivity) fromHub("h5BackClothes");
        // Category 1 has no tab, yet its item 1915 is worn from the start on the model.
        waitFor(() -> "2 3 5 6 4 101".equals(tabs(editor)) && editor.modelImageView.getVisibility() == View.VISIBLE
                && layers(editor).contains("1/1915") && editor.findFragment(MainActivity.dressupTag("2")) != null);
        assertEquals("2 3 5 6 4 101", tabs(editor));
        assertEquals(View.VISIBLE, editor.modelImageView.getVisibility());
        assertTrue(layers(editor), layers(editor).contains("1/1915"));
        assertNotNull(editor.findFragment(MainActivity.dressupTag("2")));
    }

    @Test
    public void wearsAndTakesOffAnItem() throws Exception {
        MainActivity editor = (MainActivity) fromHub("h5BackClothes");
        waitFor(() -> opened(editor));
        selectTab(editor, "5");
        // As the screen lays it out, each cell of the wardrobe takes a quarter of the list.
        RecyclerView tops = ((DressupFragment) editor.findFragment(MainActivity.dressupTag("5"))).recycler;
        waitFor(() -> tops.getChildCount() > 0 && ((android.widget.ImageView) tops.getChildAt(0)).getDrawable() != null);
        // Native graphics mode makes the screenshot hold real pixels; the PNG goes under
        // target/screenshots.
        StartProgram.screenshot(editor, new File("target/screenshots/MainActivity-wardrobe.png"));
        assertEquals(tops.getWidth() / 4, tops.getChildAt(0).getWidth());
        // Tapping the same cell twice toggles it: the first tap puts 5001 on, the second takes it
        // off.
        tapItem(editor, "5", 0);
        waitFor(() -> layers(editor).contains("5/5001"));
        assertTrue(layers(editor), layers(editor).contains("5/5001"));
        tapItem(editor, "5", 0);
        waitFor(() -> !layers(editor).contains("5/5001"));
        assertTrue(layers(editor), !layers(editor).contains("5/5001"));
    }

    @Test
    public void addsAndEditsATextStickerThenSavesThePicture() throws Exception {
        MainActivity editor = (MainActivity) fromHub("h5BackClothes");
        waitFor(() -> opened(editor));
        selectTab(editor, "5");
        // The second cell of category 5 is item 5002.
        tapItem(editor, "5", 1);
        waitFor(() -> layers(editor).contains("5/5002"));
        selectTab(editor, "101");
        assertEquals("101", editor.currentCategoryId);
        TextStyleFragment styles = editor.findFragment(TextStyleFragment.class.getName() + "101");
        styles.recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        styles.recycler.layout(0, 0, 720, 400);
        // The first text style adds one TextSticker whose text is "Hello!".
        styles.recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> editor.stickerView.getStickers().size() == 1);
        assertEquals(1, editor.stickerView.getStickers().size());
        TextSticker sticker = (TextSticker) editor.stickerView.getStickers().get(0);
        assertEquals("Hello!", sticker.text);

        // The double-tap is sent straight to the sticker view's listener; the editor answers with
        // an AlertDialog whose custom view holds the text field as its first child.
        editor.stickerView.onStickerOperationListener.onStickerDoubleTapped(sticker);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Spring!");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Spring!".equals(sticker.text));
        assertEquals("Spring!", sticker.text);
        assertTrue(sticker.edited);

        StartProgram.screenshot(editor, new File("target/screenshots/MainActivity.png"));
        File saves = new File(StorageUtil.getPictureDir(editor));
        // saves.list() is null if the picture directory does not exist, so the directory must be
        // there before the save; one save adds exactly one file.
        int before = saves.list().length;
        editor.findViewById(R.id.fs).performClick();
        waitFor(() -> saves.list().length == before + 1
                && MainActivity.isFragmentShown(editor.findFragment(SaveResultFragment.class.getName())));
        assertEquals(before + 1, saves.list().length);
        assertTrue(MainActivity.isFragmentShown(editor.findFragment(SaveResultFragment.class.getName())));
        // The first back only hides the save result panel; the second finishes the editor.
        editor.onBackPressed();
        assertTrue(!MainActivity.isFragmentShown(editor.findFragment(SaveResultFragment.class.getName())));
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void clearingTakesTheOutfitOffAndPreviewMovesThePanel() throws Exception {
        MainActivity editor = (MainActivity) fromHub("h5BackClothes");
        waitFor(() -> opened(editor));
        selectTab(editor, "6");
        // The first cell of category 6 is item 6002.
        tapItem(editor, "6", 0);
        waitFor(() -> layers(editor).contains("6/6002"));
        assertTrue(layers(editor).contains("6/6002"));
        // R.id.fc asks for confirmation; after the positive button only the three starting layers
        // remain, compared sorted because layer order is not fixed.
        editor.findViewById(R.id.fc).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1/1915 2/1609 3/1913".equals(sortedLayers(editor)));
        assertEquals("1/1915 2/1609 3/1913", sortedLayers(editor));

        // R.id.ff toggles the selected state of playButton on each click.
        editor.findViewById(R.id.ff).performClick();
        waitFor(() -> editor.playButton.isSelected());
        assertTrue(editor.playButton.isSelected());
        editor.findViewById(R.id.ff).performClick();
        waitFor(() -> !editor.playButton.isSelected());
        assertTrue(!editor.playButton.isSelected());
    }

    static String sortedLayers(MainActivity editor) {
        // Splits on spaces, sorts as strings and joins again: "3/1913 1/1915 2/1609" becomes
        // "1/1915 2/1609 3/1913"; no layers gives one empty string and so "".
        java.util.List<String> ids = new java.util.ArrayList<>(java.util.Arrays.asList(layers(editor).split(" ")));
        java.util.Collections.sort(ids);
        return android.text.TextUtils.join(" ", ids);
    }

    @Test
    public void reopensASavedOutfitWithItsItemsDownloaded() throws Exception {
        Activity hub = fromHubScreen();
        // The saved outfit is a JSON array of categoryId and dressupId pairs; startWithCategory
        // starts the editor from the hub, and that intent is launched next.
        MainActivity.startWithCategory(hub, MainActivity.CLOTHES_KEY,
                "[{\"categoryId\":\"5\",\"dressupId\":\"5002\"},{\"categoryId\":\"6\",\"dressupId\":\"6002\"}]");
        MainActivity editor = (MainActivity) StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        // Besides the two saved items the default 2/1609 must be worn, and R.id.d6 hidden, before
        // the check.
        waitFor(() -> sortedLayers(editor).contains("5/5002") && sortedLayers(editor).contains("6/6002")
                && sortedLayers(editor).contains("2/1609") && editor.findViewById(R.id.d6).getVisibility() == View.GONE);
        String layers = sortedLayers(editor);
        assertTrue(layers, layers.contains("5/5002") && layers.contains("6/6002") && layers.contains("2/1609"));
        assertEquals(View.GONE, editor.findViewById(R.id.d6).getVisibility());
    }

    @Test
    public void aFailedItemDownloadLeavesTheItemOffAndCleansUp() throws Exception {
        File data = new File("target/stub-data-without-images");
        data.mkdirs();
        // Copies only the plain files at the top of the stub data, not its subdirectories, so the
        // catalog is served but item 5001's download fails; REPLACE_EXISTING lets a rerun
        // overwrite the copies.
        for (File file : GameServerStub.DATA.listFiles()) {
            if (file.isFile()) {
                java.nio.file.Files.copy(file.toPath(), new File(data, file.getName()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Starts the stub again, serving the copied directory.
        GameServerStub.start(data);
        Activity hub = fromHubScreen();
        MainActivity.startWithCategory(hub, MainActivity.CLOTHES_KEY, "[{\"categoryId\":\"5\",\"dressupId\":\"5001\"}]");
        MainActivity editor = (MainActivity) StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        // The loading panel goes once the failed download is handled.
        waitFor(() -> editor.findViewById(R.id.d6).getVisibility() == View.GONE);
        assertTrue(layers(editor), !layers(editor).contains("5/5001"));
        assertTrue(editor.requestedImageUrls.isEmpty());
        // list returns null when the cache directory does not exist, which also counts as no .tmp
        // file left.
        String[] temp = new File(DressDataStore.getCacheDir()).list((dir, name) -> name.endsWith(".tmp"));
        assertTrue(temp == null || temp.length == 0);
        assertEquals(View.GONE, editor.findViewById(R.id.d6).getVisibility());
    }

    static Activity fromHubScreen() throws Exception {
        Activity splash = StartProgram.launch(StartProgram.launcherIntent());
        return StartProgram.launch(StartProgram.nextScreen(splash, 10000));
    }

    @Test
    public void withoutNetworkTheRetryPanelShowsUntilTheNetworkIsBack() throws Exception {
        Activity hub = fromHubScreen();
        // The splash's catalog request has been answered, so its reply cannot store the catalog
        // again after it is removed here.
        waitFor(() -> DressDataStore.getDressUpList() != null);
        // The stored catalog is emptied so the editor must request it again over the network.
        DressDataStore.saveDressUpList(null);
        ConnectivityManager manager = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be given back later in the test.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network is what the editor reads as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        hub.getWindow().getDecorView().findViewWithTag("h5BackClothes").performClick();
        Intent toEditor = shadowOf(hub).getNextStartedActivity();
        // This first editor is built straight from the controller and destroyed by hand once it
        // shows R.id.hg.
        org.robolectric.android.controller.ActivityController<MainActivity> left =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, toEditor).setup();
        waitFor(() -> left.get().findViewById(R.id.hg).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, left.get().findViewById(R.id.hg).getVisibility());
        left.pause().stop().destroy();

        MainActivity editor = (MainActivity) StartProgram.launch(toEditor);
        waitFor(() -> editor.findViewById(R.id.hg).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.hg).getVisibility());
        // R.id.aw, clicked while offline, leaves R.id.hg shown.
        editor.findViewById(R.id.aw).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.hg).getVisibility());

        shadowOf(manager).setActiveNetworkInfo(network);
        // With the network back the same click loads the catalog: R.id.hg hides and six categories
        // are stored.
        editor.findViewById(R.id.aw).performClick();
        waitFor(() -> editor.findViewById(R.id.hg).getVisibility() == View.GONE
                && DressDataStore.getDressUpList() != null && DressDataStore.getDressUpList().size() == 6);
        assertEquals(View.GONE, editor.findViewById(R.id.hg).getVisibility());
        assertEquals(6, DressDataStore.getDressUpList().size());
    }

    @Test
    public void aChallengeIsFailedThenPassedWithATipAndWinsItsPrize() throws Exception {
        // Only the token is set; uid and login_state stay unset.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putString("token", "token-1").commit();
        Activity hub = fromHubScreen();
        hub.getWindow().getDecorView().findViewWithTag("userBackFindChallenge").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // The hub shows the challenges in a list dialog; clicking its first row starts the editor.
        list.getListView().performItemClick(list.getListView().getChildAt(0), 0, 0);
        // Built from its controller and kept, so the test can destroy this editor at the end while
        // a tip is being bought.
        org.robolectric.android.controller.ActivityController<MainActivity> editorScreen = org.robolectric.Robolectric
                .buildActivity(MainActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        MainActivity editor = editorScreen.get();
        // The tips and the fish props are in (propsNum comes with the fish reply), and the catalog.
        waitFor(() -> editor.findViewById(R.id.e3).getVisibility() == View.VISIBLE && editor.propsNum != null
                && CoinBalance.balance == 10 && opened(editor));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.e3).getVisibility());
        assertEquals(10, CoinBalance.balance);

        editor.findViewById(R.id.e3).performClick();
        waitFor(() -> MainActivity.isFragmentShown(editor.findFragment(ChallengeTipsFragment.class.getName())));
        ChallengeTipsFragment tips = editor.findFragment(ChallengeTipsFragment.class.getName());
        // Reached by position: the root's first child, its third child, then that child's first
        // child holds one row per tip; a change in the fragment's layout breaks this path.
        android.widget.LinearLayout rows = (android.widget.LinearLayout) ((ViewGroup) ((ViewGroup) ((ViewGroup) tips.getView()).getChildAt(0)).getChildAt(2)).getChildAt(0);
        // Row 1 costs 20 fish (27 down to 7 at the end), more than the 10 held, so it is refused
        // with a toast; row 0 costs 3, taking 10 to 7 and expanding the tip.
        rows.getChildAt(1).performClick();
        waitFor(() -> getString(R.string.not_enough_fish).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, CoinBalance.balance);
        rows.getChildAt(0).performClick();
        waitFor(() -> CoinBalance.balance == 7 && tips.tipsView.expanded);
        assertEquals(7, CoinBalance.balance);
        assertTrue(tips.tipsView.expanded);
        assertTrue(tips.tipsView.getText().toString().contains("green top"));

        // The root's first child's second child; unpaid, it only shows a toast, paid, it adds 10
        // fish, 7 to 17 both locally and on the stub.
        View buyFish = ((ViewGroup) ((ViewGroup) tips.getView()).getChildAt(0)).getChildAt(1);
        buyFish.performClick();
        waitFor(() -> getString(R.string.not_paid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, CoinBalance.balance);
        PaymentApp.answerPaidForTest(true);
        buyFish.performClick();
        waitFor(() -> CoinBalance.balance == 17 && GameServerStub.State.fish == 17);
        assertEquals(17, CoinBalance.balance);
        assertEquals(17, GameServerStub.State.fish);

        // R.id.fo submits the outfit; without item 5002 the challenge fails, with it worn it
        // passes and leaves a pending pay flag in DressUpSettings.
        editor.findViewById(R.id.fo).performClick();
        waitFor(() -> getString(R.string.challenge_failed).equals(latestDialogTitle()));
        assertEquals(getString(R.string.challenge_failed), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();

        selectTab(editor, "5");
        tapItem(editor, "5", 1);
        waitFor(() -> layers(editor).contains("5/5002"));
        editor.findViewById(R.id.fo).performClick();
        waitFor(() -> getString(R.string.challenge_passed).equals(latestDialogTitle()));
        assertEquals(getString(R.string.challenge_passed), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        DressUpSettings.load(editor);
        assertTrue(DressUpSettings.isPendingPay());

        // The prize reaches the wardrobe with the next catalog load.
        hub.getWindow().getDecorView().findViewWithTag("h5BackClothes").performClick();
        MainActivity next = (MainActivity) StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        waitFor(() -> "1913 3009".equals(bangs(next)));
        assertEquals("1913 3009", bangs(next));

        // The challenge's editor closes while a tip opens: the fish are still counted.
        buyFish.performClick();
        // The balance read again after the purchase is in, so it lands before the tip's reply.
        waitFor(() -> CoinBalance.balance == 27 && "27".equals(editor.propsNum));
        rows.getChildAt(1).performClick();
        editorScreen.pause().stop().destroy();
        waitFor(() -> CoinBalance.balance == 7);
        assertEquals(7, GameServerStub.State.fish);
    }

    private static String bangs(MainActivity editor) {
        // Fewer than two categories, or none loaded, gives "".
        if (editor.dressUpDataList == null || editor.dressUpDataList.size() < 2) {
            return "";
        }
        StringBuilder bangs = new StringBuilder();
        // Index 1 is the catalog's second category.
        for (com.belribex.prettygirls.entity.DressUpInfo.DataBean.DressupListBean item : editor.dressUpDataList.get(1).getDressupList()) {
            bangs.append(item.getDressupId()).append(' ');
        }
        return bangs.toString().trim();
    }

    /** The title of the last dialog shown, or null. */
    private static String latestDialogTitle() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest has no title.
        CharSequence title = dialog == null ? null : shadowOf(dialog).getTitle();
        return title == null ? null : title.toString();
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void theStoreButtonOpensTheStore() throws Exception {
        MainActivity editor = (MainActivity) fromHub("h5BackClothes");
        waitFor(() -> opened(editor));
        // R.id.fm starts MatterShopActivity; the shop counts as open once its R.id.hs list holds
        // at least one package.
        editor.findViewById(R.id.fm).performClick();
        Intent store = shadowOf(editor).getNextStartedActivity();
        assertEquals(MatterShopActivity.class.getName(), store.getComponent().getClassName());
        Activity shop = StartProgram.launch(store);
        // The store has shown its packages.
        waitFor(() -> ((RecyclerView) shop.findViewById(R.id.hs)).getAdapter().getItemCount() > 0);
        assertTrue(!shop.isFinishing());
    }
}
