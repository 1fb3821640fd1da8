/*
 * Tests the launcher splash, WelcomeActivity, against GameServerStub. One test checks that the
 * answers to the splash's three requests end up in DressDataStore and the pay switches in
 * user_prefs. The other checks that unreadable answers leave the values already stored. Both wait
 * until the stub has served three requests and HttpCore's executor has no active task, then drain
 * the main looper so the callbacks run. Finally they advance the clock by 2150 ms to see
 * NavigationActivity started and the splash finishing.
 */
package com.belribex.prettygirls.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belribex.prettygirls.DressDataStore;
import com.belribex.prettygirls.HttpCore;
import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.UserPrefs;
import com.belribex.prettygirls.dress.text.entity.TextListBean;
import com.belribex.prettygirls.entity.DressUpInfo;
import com.belribex.stub.GameServerStub;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Holds the reply files that the second test serves from its own folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        GameServerStub.stop();
    }

    private SharedPreferences userPrefs() {
        return context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /**
     * How many requests the app's HTTP layer (HttpCore) is still sending or reading; one that is
     * through has handed its answer to the main thread.
     */
    private static int requestsUnderway() {
        try {
            // Reads HttpCore's private static EXECUTOR by reflection. A missing field surfaces as
            // an AssertionError rather than a checked exception.
            Field executor = HttpCore.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            // No active tasks after all three were served means each worker has finished with its
            // response.
            return ((ThreadPoolExecutor) executor.get(null)).getActiveCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the stand-in to answer the splash's three requests (sent as the splash starts),
     * the app to read the answers, and their callbacks to run.
     */
    private void awaitReplies() throws InterruptedException {
        waitFor(() -> GameServerStub.SERVED.get() >= 3 && requestsUnderway() == 0);
        // Exactly three, so any extra request from the splash also fails the test.
        assertEquals(3, GameServerStub.SERVED.get());
        // Idling the main looper runs the callbacks the workers handed over, before the stored
        // values are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSplashMovesOn(Activity splash) {
        // Advancing the paused main looper by 2150 ms lets the splash's delayed work run, so its
        // start of the next screen and its finish are visible here.
        shadowOf(Looper.getMainLooper()).idleFor(2150, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Joins each bean's categoryId with single spaces; for example, ids 2, 3 and 5 give "2 3 5".
     * Anything that is not a TextListBean is cast to DressUpInfo.DataBean.
     */
    private static String categories(List<?> beans) {
        StringBuilder sb = new StringBuilder();
        for (Object bean : beans) {
            sb.append(bean instanceof TextListBean ? ((TextListBean) bean).getCategoryId()
                    : ((DressUpInfo.DataBean) bean).getCategoryId()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void launcherStoresCatalogTextStylesAndPaySwitchesThenOpensNavigation() throws Exception {
        GameServerStub.start(GameServerStub.DATA);
        Activity splash = StartProgram.launch(StartProgram.launcherIntent());
        assertTrue(splash instanceof WelcomeActivity);
        awaitReplies();

        // The full order of the stored list is checked, not just which ids it contains.
        assertEquals("2 3 5 6 4 1", categories(DressDataStore.getDressUpList()));
        assertEquals("101", categories(DressDataStore.getTextList()));
        assertTrue(userPrefs().getBoolean("alipay_enabled", false));
        // A default of true makes this catch only a stored false, not a missing key.
        assertEquals(false, userPrefs().getBoolean("qq_pay_enabled", true));
        assertTrue(userPrefs().getBoolean("wechat_pay_enabled", false));
        assertSplashMovesOn(splash);
    }

    @Test
    public void garbageRepliesLeaveStoredValuesAndTheSplashStillMovesOn() throws Exception {
        // Known values are stored first (dress category 7, text category 8 and QQ pay on) so the
        // test can see they survive.
        Gson gson = new Gson();
        DressDataStore.saveDressUpList(gson.<List<DressUpInfo.DataBean>>fromJson("[{\"categoryId\":\"7\"}]",
                new TypeToken<List<DressUpInfo.DataBean>>() {
                }.getType()));
        DressDataStore.saveTextList(gson.<List<TextListBean>>fromJson("[{\"categoryId\":\"8\"}]",
                new TypeToken<List<TextListBean>>() {
                }.getType()));
        UserPrefs.setQqPayEnabled(context, true);
        // Each endpoint the splash calls answers with HTML instead of JSON.
        for (String endpoint : new String[]{"getPayConfig", "getDressup", "getStyleText"}) {
            Files.write(new File(folder.getRoot(), endpoint + ".json").toPath(),
                    "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
        }
        GameServerStub.start(folder.getRoot());

        Activity splash = StartProgram.launch(StartProgram.launcherIntent());
        awaitReplies();

        assertEquals("7", categories(DressDataStore.getDressUpList()));
        assertEquals("8", categories(DressDataStore.getTextList()));
        assertTrue(userPrefs().getBoolean("qq_pay_enabled", false));
        // alipay_enabled was never written, and the unreadable pay answer did not create it.
        assertEquals(false, userPrefs().contains("alipay_enabled"));
        assertSplashMovesOn(splash);
    }
}
