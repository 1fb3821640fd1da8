/*
 * Exercises DownLoadService through the intents enqueueDownload sends, in four cases: a fresh
 * download, a cached file whose md5 matches, a cached file whose md5 does not, and a second
 * request for a URL still in progress. A LocalBroadcastManager receiver adds each broadcast's
 * download_state to states in arrival order. GameServerStub.SERVED counts how many times the APK
 * was served. installer() polls for the view intent with the APK type, and assertOpensFile reads
 * its content URI back through the resolver and compares the bytes with the saved file. Setup
 * clears static service and FileProvider state and turns on StrictMode's death on file URI
 * exposure, so passing a file URI fails the test.
 */
package com.belribex.prettygirls.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.belribex.prettygirls.FileHasher;
import com.belribex.prettygirls.entity.CommConfig;
import com.belribex.stub.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DownLoadService run by the intent enqueueDownload sends, against the stand-in's GET /files/game.apk.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
    /**
     * The URL the service fetches; SERVED_APK is the file the server answers it with, and its md5
     * is the expected hash.
     */
    private static final String URL = "https://localhost/files/game.apk";
    private static final File SERVED_APK = new File(GameServerStub.DATA, "files/game.apk");

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty states list.
     */
    private final List<String> states = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            states.add(intent.getStringExtra("download_state"));
        }
    };
    private Application app;
    private String md5;

    @Before
    public void setUp() throws Exception {
        GameServerStub.start(GameServerStub.DATA);
        app = RuntimeEnvironment.getApplication();
        // A fresh process: no download under way from an earlier test, and no FileProvider roots
        // cached from an earlier test's folders (the sandbox keeps static state between tests).
        DownLoadService.downloadingUrls = null;
        // FileProvider keeps a static sCache map of roots; clearing it by reflection makes
        // getUriForFile resolve against this test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Only broadcasts with the "download_action" action are counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("download_action"));
        // The service saves the APK as md5 + ".apk" in CommConfig.getDir(), which is how each test
        // finds the file.
        md5 = FileHasher.md5(SERVED_APK);
        // What Android sets up for an app that targets API 24 or later (this one targets 34).
        StrictMode.enableDeathOnFileUriExposure();
    }

    @After
    public void stopServer() {
        // StrictMode is reset so later tests in the same sandbox do not inherit it.
        StrictMode.disableDeathOnFileUriExposure();
        GameServerStub.stop();
    }

    /** The intent enqueueDownload sends to the service. */
    private Intent enqueue(String downloadMd5) {
        DownLoadService.enqueueDownload(app, URL, downloadMd5);
        // enqueueDownload only asks for the service to start; Robolectric records the intent, and
        // each test builds the service from it.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        return intent;
    }

    /** Waits for the installer to be opened, returns its intent. */
    private Intent installer() throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda stores it in a one-element
        // array to return it after the wait.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("installer not opened", started[0]);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        return started[0];
    }

    private void assertOpensFile(Intent install, File file) throws Exception {
        assertEquals("content", install.getData().getScheme());
        // The installer is given read permission on the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            // The file is read with a single read() call, and the test asserts that this call
            // returned the file's whole length before it compares the bytes.
            byte[] bytes = new byte[(int) file.length()];
            assertEquals(bytes.length, in.read(bytes));
            assertArrayEquals(Files.readAllBytes(file.toPath()), bytes);
        }
    }

    @Test
    public void downloadsTheApkChecksItsMd5AndOpensTheInstaller() throws Exception {
        // The service is created and then started with flags 0 and start id 1, as the platform
        // would do.
        Robolectric.buildService(DownLoadService.class, enqueue(md5)).create().startCommand(0, 1);
        Intent install = installer();
        File saved = new File(CommConfig.getDir(), md5 + ".apk");
        assertEquals(md5, FileHasher.md5(saved));
        // A fresh download broadcasts exactly two states, in this order.
        assertEquals(Arrays.asList("开始下载...", "下载完成..."), states);
        assertEquals(1, GameServerStub.SERVED.get());
        assertOpensFile(install, saved);
    }

    @Test
    public void reusesAFileWhoseMd5MatchesWithoutARequest() throws Exception {
        File saved = new File(CommConfig.getDir(), md5 + ".apk");
        // A copy of the served APK is placed under the md5 name before the service runs.
        Files.copy(SERVED_APK.toPath(), saved.toPath());
        Robolectric.buildService(DownLoadService.class, enqueue(md5)).create().startCommand(0, 1);
        assertOpensFile(installer(), saved);
        // The matching file is opened without any request and without any broadcast.
        assertEquals(0, GameServerStub.SERVED.get());
        assertTrue(states.isEmpty());
    }

    @Test
    public void downloadsAgainAFileWhoseMd5DoesNotMatch() throws Exception {
        File saved = new File(CommConfig.getDir(), md5 + ".apk");
        // A file with the right name but the wrong content makes the md5 check fail.
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write("half a file".getBytes("UTF-8"));
        }
        Robolectric.buildService(DownLoadService.class, enqueue(md5)).create().startCommand(0, 1);
        assertOpensFile(installer(), saved);
        // The bad file is overwritten with the served APK.
        assertEquals(md5, FileHasher.md5(saved));
        assertEquals(1, GameServerStub.SERVED.get());
    }

    @Test
    public void aSecondRequestForAUrlUnderWayIsReportedAndNotDownloadedTwice() throws Exception {
        Intent first = enqueue(md5);
        Intent second = enqueue(md5);
        // The service is only created; both intents go through onHandleIntent on the same
        // instance, one after the other.
        DownLoadService service = Robolectric.buildService(DownLoadService.class, first).create().get();
        service.onHandleIntent(first);
        service.onHandleIntent(second);
        installer();
        // Only one installer is opened for the two requests.
        assertNull(shadowOf(app).getNextStartedActivity());
        // One broadcast each: started, already downloading, done (the service reuses one intent,
        // so the first two read the latest state when they arrive).
        assertEquals(3, states.size());
        assertTrue(states.toString(), states.contains("正在下载中..."));
        // The last broadcast is the done state, so the finished download is reported last.
        assertEquals("下载完成...", states.get(2));
        assertEquals(1, GameServerStub.SERVED.get());
    }
}
