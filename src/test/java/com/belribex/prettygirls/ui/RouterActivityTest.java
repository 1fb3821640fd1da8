package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * prettygirls:// links: a known one opens its screen, an unknown one just closes the router.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {
    private static Activity route(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouterActivity.class).setData(Uri.parse(link));
        // setup runs create, start and resume, so the router's launch handling is complete before
        // the activity is returned.
        return Robolectric.buildActivity(RouterActivity.class, intent).setup().get();
    }

    @Test
    public void aKnownLinkOpensItsScreen() {
        Activity router = route("prettygirls://lottery");
        assertEquals(LotteryActivity.class.getName(),
                shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertTrue(router.isFinishing());
    }

    @Test
    public void anUnknownLinkOnlyClosesTheRouter() {
        Activity router = route("prettygirls://nowhere?x=1");
        // getNextStartedActivity returns null when nothing was started, so the unknown host
        // together with its query leads nowhere.
        assertNull(shadowOf(router).getNextStartedActivity());
        assertTrue(router.isFinishing());
    }
}
