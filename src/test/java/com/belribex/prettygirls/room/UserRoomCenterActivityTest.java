/*
 * Tests the room centre opened from NavigationActivity's roomCentre view, which has two lists: yg
 * for the unlocked packages and ya for the rewards. Each test resets and starts the server,
 * initialises the application and stores a token. openCentre waits until both lists have loaded
 * and lays them out so their rows exist as views. item() finds a row by its content description,
 * and placeInRoom goes from a picked row to an EditRoomActivity that shows it. The tests change
 * the server's State first: an ended auction with a stake for a reward, or an owned package for an
 * extra list row.
 */
package com.belribex.prettygirls.room;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.ui.NavigationActivity;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The room centre (furniture library), opened from the hub, against the game server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserRoomCenterActivityTest {
    @Before
    public void startServer() throws Exception {
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        // The application is initialised and the token stored before any activity is built, since
        // the hub and centre are created after this.
        PrettyGirlsApplication.init(RuntimeEnvironment.getApplication());
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "bound-token-7d41");
    }

    @After
    public void stopServer() {
        GameServerStub.stop();
    }

    private static UserRoomCenterActivity openCentre() throws Exception {
        // setup() takes a fresh hub through create, start and resume before its view is clicked.
        return openCentre(Robolectric.buildActivity(NavigationActivity.class).setup().get());
    }

    private static UserRoomCenterActivity openCentre(Activity hub) throws Exception {
        // The click only records the start; launch() builds the centre from the recorded intent.
        hub.getWindow().getDecorView().findViewWithTag("roomCentre").performClick();
        UserRoomCenterActivity centre = (UserRoomCenterActivity) StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        // Both lists came: the unlocked packages are listed, and the rewards are listed or (none)
        // are known to be empty. (A reward list coming late would drop a chosen item.)
        waitFor(() -> ((RecyclerView) centre.findViewById(R.id.yg)).getAdapter().getItemCount() > 0
                && (((RecyclerView) centre.findViewById(R.id.ya)).getAdapter().getItemCount() > 0
                || Boolean.TRUE.equals(StartProgram.field(centre, "secondListEmpty"))));
        // Both lists are laid out at 720 by 1200, so their rows are attached views that item() can
        // find under the decor view.
        for (int id : new int[]{R.id.yg, R.id.ya}) {
            RecyclerView list = (RecyclerView) centre.findViewById(id);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1200);
        }
        return centre;
    }

    /** The item view of the furniture dressupId, or null. */
    private static View item(Activity centre, String dressupId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Android's findViewsWithText matches any content description containing the text,
        // ignoring case, so an id that is a prefix of another can match either view; the first
        // match is returned.
        centre.getWindow().getDecorView().findViewsWithText(found, dressupId, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void listsTheUnlockedFurnitureAndOpensThePickedItemInTheRoom() throws Exception {
        UserRoomCenterActivity centre = openCentre();
        // the free package and the blank row; the unbought bedroom is not listed
        assertEquals(2, ((RecyclerView) centre.findViewById(R.id.yg)).getAdapter().getItemCount());
        assertNull(item(centre, "f201"));
        assertNotNull(item(centre, "f102"));
        // The shipped room catalog knows the item: the editor places it.
        EditRoomActivity room = placeInRoom(centre, "f102");
        // The editor's intent carries the picked item as JSON, with the thumbnail URL the server
        // gave.
        assertEquals("[{\"dressupId\":\"f102\",\"thumb\":\"https://localhost/images/furn_lamp.png\"}]",
                room.getIntent().getStringExtra("dressIdList"));
    }

    /** Goes to the room with the picked item; the editor, once it has placed the item. */
    private static EditRoomActivity placeInRoom(UserRoomCenterActivity centre, String dressupId) throws Exception {
        item(centre, dressupId).performClick();
        // The chosen item's panel slides in (virtual time only).
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        // The bg view on the sliding panel starts the room editor.
        centre.findViewById(R.id.bg).performClick();
        EditRoomActivity room = (EditRoomActivity) StartProgram.launch(shadowOf(centre).getNextStartedActivity());
        // Callers get the editor only once it shows a sticker for that id.
        waitFor(() -> RoomEditorTest.sticker(room, dressupId) != null);
        return room;
    }

    @Test
    public void aClaimedAuctionRewardIsListedAndPlacedInTheRoom() throws Exception {
        // First place in the ended auction: the reward is there to claim.
        GameServerStub.State.stake = 150;
        // With stake 150, this stage puts the user first in an ended auction, as the comment above
        // says.
        GameServerStub.State.auctionStage = 3;
        Activity hub = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        hub.getWindow().getDecorView().findViewWithTag("auction").performClick();
        Activity auction = StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        TextView claim = (TextView) auction.findViewById(R.id.a3l);
        // The claim button's text changes from one string to another; waiting on both ensures the
        // claim has reached the server before the centre loads its rewards.
        waitFor(() -> auction.getString(R.string.at).equals(claim.getText().toString()));
        claim.performClick();
        waitFor(() -> auction.getString(R.string.ap).equals(claim.getText().toString()));

        // The same hub is reused, so the centre's intent is the next one it started.
        UserRoomCenterActivity centre = openCentre(hub);
        // bq switches the centre to the reward list.
        centre.findViewById(R.id.bq).performClick();
        // After the claim, the reward list has 6 rows.
        assertEquals(6, ((RecyclerView) centre.findViewById(R.id.ya)).getAdapter().getItemCount());
        assertNotNull(item(centre, "f201"));
        // f301 is placed from the reward list, so a claimed item reaches the editor.
        placeInRoom(centre, "f301");
    }

    @Test
    public void aBoughtPackageJoinsTheListAndNoRewardsShowTheEmptyView() throws Exception {
        // Owning the bedroom package adds one row to yg, three instead of two.
        GameServerStub.State.owned.add("room_pkg_bedroom");
        UserRoomCenterActivity centre = openCentre();
        assertEquals(3, ((RecyclerView) centre.findViewById(R.id.yg)).getAdapter().getItemCount());
        centre.findViewById(R.id.bq).performClick();
        // With no rewards, the ya list and the acm and a6e views are all shown.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ya).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.acm).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.a6e).getVisibility());
    }
}
