/*
 * Drives the room editor reached from the hub's room entry. Its StickerView canvas holds the
 * room's items as stickers whose data is a RoomDress or a SceneItem. openEditor polls until the
 * canvas ids, bottom to top, match the expected layout; on a timeout its message lists the canvas,
 * the latest dialog's texts and the last toast. Gestures are built as MotionEvents in view
 * coordinates, found by mapping sticker points through each sticker's matrix plus the canvas's
 * slide offset. Outcomes are checked both on screen and in GameServerStub.State, and ShareAction's
 * test state is reset around each test so share results do not leak.
 */
package com.belribex.prettygirls.room;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.binding.PayDialog;
import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.community.PublishActivity;
import com.belribex.prettygirls.room.cache.RoomCache;
import com.belribex.prettygirls.room.entity.StickerData;
import com.belribex.prettygirls.room.entity.RoomDress;
import com.belribex.prettygirls.room.model.SceneItem;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The room editor, opened from the hub, against the stand-in server: arranging and saving a room,
 * buying furniture with diamonds, a share that fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomEditorTest {
    @Before
    public void startServer() throws Exception {
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        ShareAction.resetTestState();
        // Mode 0 is Context.MODE_PRIVATE. The token is stored before any screen launches.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", 0).edit()
                .putString("token", "token-1").commit();
    }

    @After
    public void stopServer() {
        ShareAction.resetTestState();
        GameServerStub.stop();
    }

    /**
     * The hub's room entry: the editor on the user's first room, once its layout (the ids bottom
     * to top, as ids gives them) is on the canvas.
     */
    static EditRoomActivity openEditor(String layout) throws Exception {
        EditRoomActivity editor = launchEditor();
        // The second lambda describes what was on screen, for the failure message when the wait
        // gives up.
        waitFor(() -> layout.equals(ids(editor)), () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return "for the canvas to hold [" + layout + "]; it held [" + ids(editor) + "]; last dialog: "
                    + (dialog == null ? "none" : dialog.getClass().getName() + (dialog.isShowing() ? " showing " : " closed ")
                    + texts(dialog.getWindow().getDecorView())) + "; last toast: " + ShadowToast.getTextOfLatestToast();
        });
        return editor;
    }

    /** The texts shown in the view and its children. */
    private static String texts(View view) {
        // Collects each TextView's text in brackets, depth first. Other views add only their
        // children's texts.
        StringBuilder texts = new StringBuilder(view instanceof TextView ? "[" + ((TextView) view).getText() + "]" : "");
        // The instanceof check in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The hub's room entry, from the start: the editor, before its room is laid out. */
    private static EditRoomActivity launchEditor() throws Exception {
        Activity splash = StartProgram.launch(StartProgram.launcherIntent());
        Activity hub = StartProgram.launch(StartProgram.nextScreen(splash, 10000));
        hub.getWindow().getDecorView().findViewWithTag("room").performClick();
        // Unlike openEditor, this returns without waiting for a layout, so a test can answer the
        // draft prompt first.
        Intent next = shadowOf(hub).getNextStartedActivity();
        return (EditRoomActivity) StartProgram.launch(next);
    }

    static StickerView canvas(Activity editor) {
        return (StickerView) editor.findViewById(R.id.a1o);
    }

    /** The ids on the canvas, bottom to top. */
    static String ids(Activity editor) {
        StringBuilder ids = new StringBuilder();
        for (Sticker s : canvas(editor).getStickers()) {
            // Stickers without RoomDress data, such as characters, show as ?, so they break an
            // exact match on ids.
            ids.append(s.data instanceof RoomDress ? ((RoomDress) s.data).getDressupId() : "?").append(' ');
        }
        return ids.toString().trim();
    }

    /** Whether the canvas holds the scene (a character) of that id. */
    static boolean hasScene(Activity editor, String id) {
        for (Sticker s : canvas(editor).getStickers()) {
            if (s.data instanceof SceneItem && id.equals(((SceneItem) s.data).getSceneId())) return true;
        }
        return false;
    }

    static Sticker sticker(Activity editor, String id) {
        for (Sticker s : canvas(editor).getStickers()) {
            // Returns the first sticker with that dressup id, or null, which callers poll for.
            if (s.data instanceof RoomDress && id.equals(((RoomDress) s.data).getDressupId())) return s;
        }
        return null;
    }

    /** Taps the side panel's row of the item. */
    static void tapPanel(EditRoomActivity editor, String id) {
        RoomPresenter panel = editor.findFragment(RoomPresenter.class.getName());
        // Panel rows carry the tag dress: plus the item id. A missing row throws
        // NullPointerException.
        panel.getView().findViewWithTag("dress:" + id).performClick();
    }

    /** The label of the item's panel row: empty when usable, else how to unlock it. */
    static String label(EditRoomActivity editor, String id) {
        RoomPresenter panel = editor.findFragment(RoomPresenter.class.getName());
        ViewGroup row = (ViewGroup) panel.getView().findViewWithTag("dress:" + id);
        // The row's second child is read as its label.
        return ((android.widget.TextView) row.getChildAt(1)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event stamped now with meta state 0, dispatched, then recycled back to
        // the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger from (x0, y0) to (x1, y1) in view coordinates. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Five evenly spaced moves: going from 0 to 90, x steps through 18, 36, 54, 72 and 90, so
        // the last move lands on the end point before the lift.
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Where a sticker point (its own coordinates) shows in the view. */
    private static float[] onView(StickerView view, Sticker s, float x, float y) {
        float[] p = {x, y};
        // The sticker's matrix maps its own coordinates to the canvas, and getSlideX is then added
        // to x only; y gets no offset.
        s.matrix.mapPoints(p);
        p[0] += view.getSlideX();
        return p;
    }

    private static void tap(View view, float[] p) {
        // A down and an up at one point with no move between, so the canvas sees a tap.
        touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(view, MotionEvent.ACTION_UP, p[0], p[1]);
    }

    static PayDialog payPanel(Activity screen) {
        // Takes the first PayDialog among the support fragments, and fails the test when none is
        // attached.
        for (Fragment fragment : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PayDialog) {
                return (PayDialog) fragment;
            }
        }
        throw new AssertionError("no pay panel");
    }

    @Test
    public void furnitureIsPlacedMovedScaledRemovedAndTheRoomSavedAndReopened() throws Exception {
        EditRoomActivity editor = openEditor("w1 f1 d1");
        StickerView view = canvas(editor);
        assertEquals("w1 f1 d1", ids(editor));

        // Remove the sofa: a tap selects it, its delete icon (top left) takes it off.
        Sticker sofa = sticker(editor, "d1");
        // The first tap, at the sofa's centre, selects it and shows its icons.
        tap(view, onView(view, sofa, sofa.getWidth() / 2f, sofa.getHeight() / 2f));
        assertTrue(view.showIcons);
        // The second tap lands on the sticker's own origin, where that icon sits.
        tap(view, onView(view, sofa, 0, 0));
        assertEquals("w1 f1", ids(editor));

        // Place the lamp from the panel, move it, and scale it with its zoom icon (top right).
        tapPanel(editor, "d2");
        waitFor(() -> "w1 f1 d2".equals(ids(editor)));
        assertEquals("w1 f1 d2", ids(editor));
        Sticker lamp = sticker(editor, "d2");
        // Centres are taken in canvas coordinates before and after. The drag of 90 by 30 must
        // shift the centre by the same amount, within one pixel.
        PointF before = lamp.getMappedCenterPoint();
        float[] centre = onView(view, lamp, lamp.getWidth() / 2f, lamp.getHeight() / 2f);
        drag(view, centre[0], centre[1], centre[0] + 90, centre[1] + 30);
        PointF after = lamp.getMappedCenterPoint();
        assertEquals(before.x + 90, after.x, 1);
        assertEquals(before.y + 30, after.y, 1);
        float scale = lamp.getCurrentScale();
        // The zoom icon sits at the sticker's (width, 0). Dragging it up and right must grow the
        // scale by more than 10 percent.
        float[] corner = onView(view, lamp, lamp.getWidth(), 0);
        drag(view, corner[0], corner[1], corner[0] + 20, corner[1] - 40);
        assertTrue(lamp.getCurrentScale() > scale * 1.1f);

        // Save the room: the layout goes to the server, and a reopened editor shows it.
        editor.findViewById(R.id.pa).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Option 0 saves to the server. The other tests use option 1 for a picture and option 2
        // for the community.
        shadowOf(options).clickOnItem(0);
        // The save's answer handled: its notice is up.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != options);
        // The server keeps the layout under room s1, with listDress in canvas order, bottom to
        // top.
        JsonElement saved = GameServerStub.State.rooms.get("s1");
        assertNotNull(saved);
        JsonArray layout = saved.getAsJsonObject().getAsJsonArray("listDress");
        List<String> savedIds = new ArrayList<>();
        for (JsonElement e : layout) {
            savedIds.add(e.getAsJsonObject().get("id").getAsString());
        }
        assertEquals("[w1, f1, d2]", savedIds.toString());
        // Saved x is in canvas units: the centre's offset from mid-screen divided by screenHeight
        // over canvasHeight. Say the screen is 720 high and the canvas 1080: the ratio is 2/3, and
        // a centre 100 pixels right of mid-screen saves as 150.
        float ratio = (float) editor.screenHeight / EditRoomActivity.canvasHeight;
        int savedX = layout.get(2).getAsJsonObject().get("xAxis").getAsInt();
        assertEquals(Math.round((after.x - editor.screenWidth / 2f) / ratio), savedX);
        // A preview picture is stored for s1 alongside the layout.
        assertNotNull(GameServerStub.State.roomPreviews.get("s1"));

        EditRoomActivity reopened = openEditor("w1 f1 d2");
        assertEquals("w1 f1 d2", ids(reopened));
        RoomDress placed = (RoomDress) sticker(reopened, "d2").data;
        assertEquals(savedX, placed.getxAxis());
        // The reopened lamp keeps its scale within 0.02.
        assertEquals(lamp.getCurrentScale(), sticker(reopened, "d2").getCurrentScale(), 0.02f);
    }

    @Test
    public void leavingAFirstLayoutOfAnEmptyRoomAsksWhetherToSaveIt() throws Exception {
        // An empty listDress for s1 gives a room with only w1 and f1 on the canvas.
        GameServerStub.State.rooms.put("s1", JsonParser.parseString("{\"listDress\":[]}"));
        EditRoomActivity editor = openEditor("w1 f1");
        tapPanel(editor, "d2");
        waitFor(() -> "w1 f1 d2".equals(ids(editor)));
        // Pressing back with a first layout unsaved does not finish the editor; it shows the co
        // question instead.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question != null && question.isShowing());
        assertEquals(editor.getString(R.string.co), shadowOf(question).getMessage().toString());
    }

    @Test
    public void aFlippedItemComesBackFlippedWhenReopenedAndFromADraft() throws Exception {
        EditRoomActivity editor = openEditor("w1 f1 d1");
        StickerView view = canvas(editor);
        // A tap selects the sofa, its flip icon (bottom right) mirrors it.
        Sticker sofa = sticker(editor, "d1");
        tap(view, onView(view, sofa, sofa.getWidth() / 2f, sofa.getHeight() / 2f));
        // The second tap lands on the sticker's (width, height) in its own coordinates.
        tap(view, onView(view, sofa, sofa.getWidth(), sofa.getHeight()));
        assertTrue(sofa.flipped);
        editor.findViewById(R.id.pa).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != options);
        JsonArray layout = GameServerStub.State.rooms.get("s1").getAsJsonObject().getAsJsonArray("listDress");
        // Index 2 is d1, the top of the three, and its isFlip is saved as true.
        assertTrue(layout.get(2).getAsJsonObject().get("isFlip").getAsBoolean());

        EditRoomActivity reopened = openEditor("w1 f1 d1");
        assertTrue(sticker(reopened, "d1").flipped);
        // w1 was never flipped and comes back unflipped, so the flag is kept per item.
        assertFalse(sticker(reopened, "w1").flipped);

        // A draft kept on the phone, restored at the prompt, brings the flip back too.
        List<StickerData> draft = new com.google.gson.Gson().fromJson(layout,
                new com.google.gson.reflect.TypeToken<List<StickerData>>() {
                }.getType());
        // The saved layout is parsed as StickerData and kept through RoomCache as the draft for
        // s1.
        RoomCache.save("s1", draft);
        // launchEditor does not wait for a layout, because the n1 draft prompt comes first.
        EditRoomActivity restored = launchEditor();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && restored.getString(R.string.n1).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // BUTTON_NEGATIVE is the one that restores the draft.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "w1 f1 d1".equals(ids(restored)));
        assertTrue(sticker(restored, "d1").flipped);
    }

    @Test
    public void aRoomSharedToTheCommunityShowsItsPictureInThePublishScreen() throws Exception {
        EditRoomActivity editor = openEditor("w1 f1 d1");
        // Storage permissions are granted before sharing, because the share writes a picture file
        // whose path is checked below.
        shadowOf(editor.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.pa).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it consumed, since
        // getNextStartedActivity removes it.
        waitFor(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(PublishActivity.class.getName(), next[0].getComponent().getClassName());
        File picture = new File(next[0].getStringExtra("pictureUrl"));
        assertTrue(picture.length() > 0);

        PublishActivity publish = (PublishActivity) StartProgram.launch(next[0]);
        ImageView slot = (ImageView) publish.findViewById(R.id.o0);
        android.graphics.drawable.Drawable plus = slot.getDrawable();
        // The picture, read and watermarked, takes the place of the "+".
        waitFor(() -> slot.getDrawable() != plus);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) slot.getDrawable()).getBitmap();
        // The picture shown keeps the width of the saved file.
        assertEquals(android.graphics.BitmapFactory.decodeFile(picture.getPath()).getWidth(), shown.getWidth());
        assertEquals(View.VISIBLE, publish.findViewById(R.id.l_).getVisibility());
        StartProgram.screenshot(publish, new File("target/screenshots/PublishActivity.png"));
    }

    @Test
    public void furnitureIsBoughtWithDiamondsButNotWhenTheyAreShort() throws Exception {
        EditRoomActivity editor = openEditor("w1 f1 d1");
        // The balance is set after the editor loads, so it is 10 when the purchase is tried.
        GameServerStub.State.diamonds = 10;
        // d3 is not owned, so tapping it opens the pay panel instead of placing it.
        tapPanel(editor, "d3");
        PayDialog pay = payPanel(editor);
        assertTrue(pay.showing);
        ViewGroup panel = (ViewGroup) ((ViewGroup) pay.getView()).getChildAt(0);
        // The pay control is the third child of the panel's first child, so a change to that
        // layout moves it.
        panel.getChildAt(2).performClick();
        // The refusal's notice: the server's answer handled.
        waitFor(() -> "not enough diamonds".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GameServerStub.State.owned.contains("furniture_d3"));
        // The server refuses, the balance is untouched and the panel stays up for another try.
        assertEquals(10, GameServerStub.State.diamonds);
        assertTrue(pay.showing);

        // With 100 diamonds the bed is bought, leaving 50, so its price is 50.
        GameServerStub.State.diamonds = 100;
        panel.getChildAt(2).performClick();
        // Bought: the panel closes and reloads the catalog, where the bed is usable.
        waitFor(() -> !pay.showing && label(editor, "d3").isEmpty());
        assertTrue(GameServerStub.State.owned.contains("furniture_d3"));
        assertEquals(50, GameServerStub.State.diamonds);
        assertFalse(pay.showing);
        // The panel reloaded: the bed is usable now and goes onto the canvas.
        tapPanel(editor, "d3");
        waitFor(() -> "w1 f1 d1 d3".equals(ids(editor)));
        assertEquals("w1 f1 d1 d3", ids(editor));
    }

    @Test
    public void aShareThatFailsKeepsTheItemLocked() throws Exception {
        EditRoomActivity editor = openEditor("w1 f1 d1");
        // Tapping d4 opens df instead of placing the item.
        tapPanel(editor, "d4");
        View sharePanel = editor.findViewById(R.id.df);
        assertEquals(View.VISIBLE, sharePanel.getVisibility());
        editor.findViewById(R.id.w8).performClick();
        // The platform's refusal handled: its notice is up.
        waitFor(() -> (SHARE_MEDIA.WEIXIN + editor.getString(R.string.ol)).equals(ShadowToast.getTextOfLatestToast()));
        // shareCount confirms exactly one share attempt, and the server recorded no unlock.
        assertEquals(1, ShareAction.shareCount);
        assertTrue(GameServerStub.State.shared.isEmpty());
        tapPanel(editor, "d4");
        // Still locked, a second tap places nothing and shows df again.
        assertEquals("w1 f1 d1", ids(editor));
        assertEquals(View.VISIBLE, sharePanel.getVisibility());

        // Only a share the platform confirms unlocks it.
        ShareAction.setTestResult(ShareAction.Result.SUCCESS);
        editor.findViewById(R.id.w8).performClick();
        // Unlocked at the server, the panel reloads the catalog, where the plant is usable.
        waitFor(() -> GameServerStub.State.shared.contains("d4") && label(editor, "d4").isEmpty());
        assertTrue(GameServerStub.State.shared.contains("d4"));
        tapPanel(editor, "d4");
        waitFor(() -> "w1 f1 d1 d4".equals(ids(editor)));
        assertEquals("w1 f1 d1 d4", ids(editor));
    }

    @Test
    public void aPictureOfTheDecoratedRoomIsSavedToTheGallery() throws Exception {
        EditRoomActivity editor = openEditor("w1 f1 d1");
        tapPanel(editor, "d2");
        waitFor(() -> sticker(editor, "d2") != null);
        RoomPresenter panel = editor.findFragment(RoomPresenter.class.getName());
        // Scene rows carry the tag scene: plus the id, and c1 adds a character sticker.
        panel.getView().findViewWithTag("scene:c1").performClick();
        waitFor(() -> hasScene(editor, "c1"));
        shadowOf(editor.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = new File(com.belribex.commons.util.StorageUtil.getPictureDir(editor));
        // Files in the picture directory are counted first, so the save must add exactly one.
        int before = pictures.list().length;
        editor.findViewById(R.id.pa).performClick();
        // Option 1 writes a picture to that directory and shows EditFragment.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> pictures.list().length == before + 1
                && EditRoomActivity.isFragmentShown(editor.findFragment(EditFragment.class.getName())));
        assertEquals(before + 1, pictures.list().length);
        EditFragment shown = editor.findFragment(EditFragment.class.getName());
        assertTrue(EditRoomActivity.isFragmentShown(shown));
        // Back first closes EditFragment, and the editor stays open.
        editor.onBackPressed();
        assertFalse(EditRoomActivity.isFragmentShown(shown));
        // The picture's panel slides away (virtual time only).
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);

        View decor = editor.getWindow().getDecorView();
        // The decor view is drawn into an ARGB_8888 bitmap of its own size and written as a PNG.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(shot));
        new File("target/screenshots").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screenshots/EditRoomActivity.png")) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The sofa (pink) sits on the floor (wood) under the wall (light pink).
        float[] sofa = onView(canvas(editor), sticker(editor, "d1"), sticker(editor, "d1").getWidth() / 2f, 100);
        // The sample point is the sofa's horizontal middle, 100 units down in its own coordinates,
        // mapped to view coordinates. The pixel is compared as a full ARGB int.
        assertEquals(0xFFFF8FC5, shot.getPixel((int) sofa[0], (int) sofa[1]));
    }
}
