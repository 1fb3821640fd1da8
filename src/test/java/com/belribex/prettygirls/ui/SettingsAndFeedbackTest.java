/*
 * Tests the settings screen reached through MainActivityTest.fromHub and the feedback screen it
 * starts, with GameServerStub serving the DATA set and recording what it receives. Each test
 * resets the stub's state and starts it first, then stops it afterwards, so RECEIVED starts empty.
 * Music and language choices are checked in the views' selected state and in DressUpSettings after
 * load. Feedback tests type into cv, click c2 and then poll with waitFor for the toast that the
 * asynchronous reply produces.
 */
package com.belribex.prettygirls.ui;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.belribex.prettygirls.DressUpSettings;
import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.service.BGMService;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened from the hub, and the feedback screen it opens, against the game
 * server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsAndFeedbackTest {
    @Before
    public void startServer() throws Exception {
        // Reset runs before start so nothing an earlier test left behind shows up in RECEIVED or
        // the stub's state.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
    }

    @After
    public void stopServer() {
        GameServerStub.stop();
    }

    /**
     * Clicks li on a fresh settings screen and launches the intent it started, so the caller gets
     * a running FeedbackActivity.
     */
    private static FeedbackActivity feedbackFromSettings() throws Exception {
        SettingActivity settings = (SettingActivity) MainActivityTest.fromHub("settings");
        settings.findViewById(R.id.li).performClick();
        // The cast fails the test if li started any screen other than FeedbackActivity.
        return (FeedbackActivity) StartProgram.launch(shadowOf(settings).getNextStartedActivity());
    }

    /** Types the text and taps send; the caller waits for the answer it expects. */
    private static void send(FeedbackActivity feedback, String text) {
        ((EditText) feedback.findViewById(R.id.cv)).setText(text);
        feedback.findViewById(R.id.c2).performClick();
    }

    @Test
    public void musicSwitchesMuteAndUnmuteTheBackgroundMusic() throws Exception {
        SettingActivity settings = (SettingActivity) MainActivityTest.fromHub("settings");
        assertEquals("VER 1.0", ((TextView) settings.findViewById(R.id.m1)).getText().toString());
        assertTrue(settings.findViewById(R.id.l6).isSelected());
        // Started services are cleared first, so getNextStartedService below returns only services
        // started by the clicks and not any started while the hub was opened.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();

        settings.findViewById(R.id.l5).performClick();
        Intent off = app.getNextStartedService();
        assertEquals(BGMService.class.getName(), off.getComponent().getClassName());
        // The default of false makes the check fail when the extra is missing, so the mute intent
        // must carry an explicit true.
        assertTrue(off.getBooleanExtra("extra_mute", false));
        assertTrue(settings.findViewById(R.id.l5).isSelected());
        // isSoundOn is read after load, so the check covers what the click stored.
        DressUpSettings.load(settings);
        assertFalse(DressUpSettings.isSoundOn());

        settings.findViewById(R.id.l6).performClick();
        Intent on = app.getNextStartedService();
        assertEquals(BGMService.class.getName(), on.getComponent().getClassName());
        // Here the default is true, so the unmute intent must carry an explicit false rather than
        // simply leaving the extra out.
        assertFalse(on.getBooleanExtra("extra_mute", true));
        assertTrue(DressUpSettings.isSoundOn());
    }

    @Test
    public void languageChoiceIsKept() throws Exception {
        SettingActivity settings = (SettingActivity) MainActivityTest.fromHub("settings");
        settings.findViewById(R.id.m3).performClick();
        assertTrue(settings.findViewById(R.id.m3).isSelected());
        DressUpSettings.load(settings);
        assertFalse(DressUpSettings.isChinese());

        // A second trip through the hub builds a new SettingActivity, so m3 being selected there
        // shows that the choice was stored and was not only held by the first screen's views.
        SettingActivity again = (SettingActivity) MainActivityTest.fromHub("settings");
        assertTrue(again.findViewById(R.id.m3).isSelected());
        assertFalse(again.findViewById(R.id.m4).isSelected());
    }

    @Test
    public void sendsFeedbackWithTheDeviceData() throws Exception {
        FeedbackActivity feedback = feedbackFromSettings();
        send(feedback, "More dresses, please");
        // The server's answer is in: its message shown and the screen closing.
        waitFor(() -> "ok".equals(ShadowToast.getTextOfLatestToast()) && feedback.isFinishing());

        // RECEIVED maps an endpoint name to the form fields the stub received. content arrives
        // Base64-encoded in UTF-8, and deviceInfo arrives as JSON text.
        Map<String, String> sent = GameServerStub.RECEIVED.get("feedback");
        assertNotNull(sent);
        assertEquals("More dresses, please",
                new String(Base64.getDecoder().decode(sent.get("content")), StandardCharsets.UTF_8));
        JsonObject device = JsonParser.parseString(sent.get("deviceInfo")).getAsJsonObject();
        String id = device.get("userDeviceId").getAsString();
        // The id doubles as the failure message. It must be neither empty nor the text "null",
        // which is what a null value would give once turned into a string.
        assertTrue(id, !id.isEmpty() && !"null".equals(id));
        assertEquals(Build.MODEL, device.get("model").getAsString());
        assertEquals("ok", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyOrBlankFeedbackIsNotSent() throws Exception {
        FeedbackActivity feedback = feedbackFromSettings();
        send(feedback, "");
        // Empty text gives the b7 toast and whitespace-only text gives b8, so each case is told
        // apart by its message.
        waitFor(() -> feedback.getString(R.string.b7).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(feedback.getString(R.string.b7), ShadowToast.getTextOfLatestToast());
        send(feedback, "   ");
        waitFor(() -> feedback.getString(R.string.b8).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(feedback.getString(R.string.b8), ShadowToast.getTextOfLatestToast());
        // No feedback entry in RECEIVED and a screen that is still open show that neither input
        // was sent.
        assertFalse(GameServerStub.RECEIVED.containsKey("feedback"));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aFailedSendCanBeTriedAgain() throws Exception {
        FeedbackActivity feedback = feedbackFromSettings();
        // The stub is stopped only after the screen is open, so the send itself fails and produces
        // the b_ toast.
        GameServerStub.stop();
        send(feedback, "Hello");
        waitFor(() -> feedback.getString(R.string.b_).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(feedback.getString(R.string.b_), ShadowToast.getTextOfLatestToast());
        // c2 must be enabled again after the failure, or the retry below could not click it.
        assertTrue(feedback.findViewById(R.id.c2).isEnabled());

        GameServerStub.start(GameServerStub.DATA);
        // The retry clicks c2 without retyping, so it sends the "Hello" still in cv.
        feedback.findViewById(R.id.c2).performClick();
        waitFor(() -> GameServerStub.RECEIVED.get("feedback") != null && feedback.isFinishing());
        assertNotNull(GameServerStub.RECEIVED.get("feedback"));
        assertTrue(feedback.isFinishing());
    }
}
