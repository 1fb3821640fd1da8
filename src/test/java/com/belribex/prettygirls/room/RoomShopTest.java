/*
 * Runs the room editor to shop and back under Robolectric, against a GameServerStub that serves
 * the DATA folder. Before each test the stub's static State is reset, the stub is started and a
 * token is stored in "user_prefs"; after each test it is stopped. The test opens an editor holding
 * w1 f1 d1 and clicks the panel's roomShop view. It launches the recorded intent, waits for the
 * server-fed lists, switches tabs and picks the lamp twice. It then hands the shop's result back
 * to the editor with that same intent. names() lays a list out first, so every row has a view
 * holder to read.
 */
package com.belribex.prettygirls.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belribex.prettygirls.StartProgram;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static com.belribex.prettygirls.room.RoomEditorTest.ids;
import static com.belribex.prettygirls.room.RoomEditorTest.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The furniture shop, opened from the room editor's panel, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomShopTest {
    @Before
    public void startServer() throws Exception {
        // The sandbox keeps static state between tests, so the stub's State is cleared before the
        // server starts.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        // commit() writes synchronously, so the token is stored before the editor and shop make
        // their first requests.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", 0).edit()
                .putString("token", "token-1").commit();
    }

    @After
    public void stopServer() {
        // Stopping here lets the next test's start() begin with a fresh server.
        GameServerStub.stop();
    }

    /** The names of a list's rows, laid out at 1280 x 600. */
    private static String names(RecyclerView list) {
        // findViewHolderForAdapterPosition only returns holders for laid-out rows, so the list is
        // measured and laid out first; a row past the 600-pixel height would give null and make
        // the loop throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 600);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // A row is either a bare TextView or a group whose child at index 1 holds the name.
            TextView name = row instanceof TextView ? (TextView) row : (TextView) ((android.view.ViewGroup) row).getChildAt(1);
            // Bare TextView rows get a trailing colon, so in "灯具: 台灯 床: 公主床" rows 0 and 2 are
            // TextViews and rows 1 and 3 are groups; trim() drops the last space.
            names.append(name.getText()).append(row instanceof TextView ? ":" : "").append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void theShopListsItsItemsByCategoryAndHandsOneToTheEditor() throws Exception {
        // openEditor and ids come from RoomEditorTest; the editor starts with the three stickers
        // w1, f1 and d1.
        EditRoomActivity editor = openEditor("w1 f1 d1");
        RoomPresenter panel = editor.findFragment(RoomPresenter.class.getName());
        panel.getView().findViewWithTag("roomShop").performClick();
        // Robolectric records the start instead of running it; the same intent is passed to
        // receiveResult later.
        Intent toShop = shadowOf(editor).getNextStartedActivity();
        Activity shop = StartProgram.launch(toShop);

        RecyclerView tabs = (RecyclerView) shop.findViewById(R.id.y4);
        RecyclerView packages = (RecyclerView) shop.findViewById(R.id.y9);
        RecyclerView items = (RecyclerView) shop.findViewById(R.id.yf);
        // The categories, then the first one's packages, come from the server.
        waitFor(() -> tabs.getAdapter().getItemCount() == 2 && names(packages).length() > 0);
        assertEquals(2, tabs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, packages.getVisibility());
        assertEquals("卧室套装 花园套装", names(packages));

        // The tab list is laid out by hand, so the holder at position 1 exists to be clicked.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1280, 100);
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> names(items).length() > 0);
        assertEquals(View.VISIBLE, items.getVisibility());
        // After the second tab is picked, the item list replaces the package list.
        assertEquals(View.GONE, packages.getVisibility());
        assertEquals("灯具: 台灯 床: 公主床", names(items));

        // The free lamp: chosen, then used; the editor gets it back and puts it on the canvas.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The free lamp is chosen at once (no server); the row is bound again as chosen.
        shadowOf(Looper.getMainLooper()).idle();
        // Called only for its layout, so the row rebound at position 1 is the one clicked next;
        // the names are ignored.
        names(items);
        // A second click on the chosen row uses it, which finishes the shop with result code 145.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shop.isFinishing());
        assertEquals(145, shadowOf(shop).getResultCode());
        // The shop's result intent is handed to the editor by hand, with the request intent and
        // code 145; the editor then adds d2 after the three stickers it had.
        shadowOf(editor).receiveResult(toShop, 145, shadowOf(shop).getResultIntent());
        waitFor(() -> "w1 f1 d1 d2".equals(ids(editor)));
        assertEquals("w1 f1 d1 d2", ids(editor));
    }
}
