package com.belribex.prettygirls.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

import java.util.concurrent.TimeUnit;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        PrettyGirlsApplication.init(RuntimeEnvironment.getApplication());
        UserPrefs.setToken(RuntimeEnvironment.getApplication(), "bound-token-7d41");
    }

    @After
    public void stopServer() {
        GameServerStub.stop();
    }

    private static UserRoomCenterActivity openCentre() throws Exception {
        Activity hub = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        hub.getWindow().getDecorView().findViewWithTag("roomCentre").performClick();
        UserRoomCenterActivity centre = (UserRoomCenterActivity) StartProgram.launch(shadowOf(hub).getNextStartedActivity());
        // Both lists came: the unlocked packages are listed, and the reward list (empty here) has
        // hidden the find-challenge link. (A reward list coming late would drop a chosen item.)
        waitFor(() -> ((RecyclerView) centre.findViewById(R.id.yg)).getAdapter().getItemCount() > 0
                && centre.findViewById(R.id.a6e).getVisibility() == View.INVISIBLE);
        RecyclerView list = (RecyclerView) centre.findViewById(R.id.yg);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return centre;
    }

    /** The item view of the furniture dressupId, or null. */
    private static View item(Activity centre, String dressupId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        centre.getWindow().getDecorView().findViewsWithText(found, dressupId, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void listsTheUnlockedFurnitureAndOpensThePickedItemInTheRoom() throws Exception {
        UserRoomCenterActivity centre = openCentre();
        // the free package and the blank row; the unbought bedroom is not listed
        assertEquals(2, ((RecyclerView) centre.findViewById(R.id.yg)).getAdapter().getItemCount());
        assertNull(item(centre, "f201"));
        View lamp = item(centre, "f102");
        assertNotNull(lamp);
        lamp.performClick();
        // The chosen item's panel slides in (virtual time only).
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        centre.findViewById(R.id.bg).performClick();
        Intent editor = shadowOf(centre).getNextStartedActivity();
        assertEquals(EditRoomActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("[{\"dressupId\":\"f102\",\"thumb\":\"https://localhost/images/furn_lamp.png\"}]",
                editor.getStringExtra("dressIdList"));
    }

    @Test
    public void aBoughtPackageJoinsTheListAndNoRewardsShowTheEmptyView() throws Exception {
        GameServerStub.State.owned.add("room_pkg_bedroom");
        UserRoomCenterActivity centre = openCentre();
        assertEquals(3, ((RecyclerView) centre.findViewById(R.id.yg)).getAdapter().getItemCount());
        centre.findViewById(R.id.bq).performClick();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ya).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.acm).getVisibility());
    }
}
