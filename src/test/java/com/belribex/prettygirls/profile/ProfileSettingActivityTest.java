/*
 * Tests the profile editor, reached by clicking qo on a centre signed in through
 * ProfileActivityTest.signedInCentre. Each test opens an edit panel from a row, saves, then checks
 * both the row's text and what GameServerStub recorded: the updateUserProfile request's type and
 * value, and for the signature and avatar the profile kept in State. The type values seen are 1
 * for the nickname, 2 for the avatar, 3 for the birthday and 4 for the signature. Before any test
 * edits, openEditor waits for the rows to take clicks and for the sensitive-word list to be
 * present.
 */
package com.belribex.prettygirls.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.view.View;

import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.profile.fragment.AvatarEditFragment;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static com.belribex.prettygirls.StartProgram.field;
import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile editor, opened from the signed-in personal centre: each field edited and saved at
 * the game server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileSettingActivityTest {
    @Before
    public void startServer() throws Exception {
        // Resets recorded requests, so RECEIVED holds only this test's updateUserProfile call.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
    }

    @After
    public void stopServer() {
        GameServerStub.stop();
    }

    /** The signed-in centre's edit button: the editor, its profile and word list loaded. */
    static ProfileSettingActivity openEditor() throws Exception {
        ProfileActivity centre = ProfileActivityTest.signedInCentre();
        centre.findViewById(R.id.qo).performClick();
        // Launches the intent that the click on qo started.
        ProfileSettingActivity editor = (ProfileSettingActivity) StartProgram.launch(shadowOf(centre).getNextStartedActivity());
        // The rows take taps once the profile is shown.
        waitFor(() -> editor.findViewById(R.id.ch).hasOnClickListeners() && hasWordList(editor));
        return editor;
    }

    /** Whether the editor has the server's sensitive words (kept in a field; nothing on screen shows it). */
    static boolean hasWordList(ProfileSettingActivity editor) {
        // field reads the private wordFilter member by name, so renaming that field breaks this
        // check.
        return field(editor, "wordFilter") != null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void typeAndSave(Activity screen, int input, int save, String text) {
        ((EditText) screen.findViewById(input)).setText(text);
        // The text is set directly before the click. EditText applies its input filters to setText
        // too, which the nickname limit test relies on.
        screen.findViewById(save).performClick();
    }

    @Test
    public void aNicknameWithASensitiveWordIsRefused() throws Exception {
        ProfileSettingActivity editor = openEditor();
        assertEquals("Lily", text(editor, R.id.a79));
        editor.findViewById(R.id.d2).performClick();
        // The text holds a word from the server's list, so the save is refused on the phone with
        // the n3 toast.
        typeAndSave(editor, R.id.name_input, R.id.name_save, "cheat queen");
        waitFor(() -> editor.getString(R.string.n3).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(editor.getString(R.string.n3), ShadowToast.getTextOfLatestToast());
        // Refused before any request: no updateUserProfile reaches the server and the header still
        // shows Lily.
        assertNull(GameServerStub.RECEIVED.get("updateUserProfile"));
        assertEquals("Lily", text(editor, R.id.a79));
    }

    @Test
    public void aNicknameIsSavedAndUsesTheLastRename() throws Exception {
        ProfileSettingActivity editor = openEditor();
        // np shows while a rename is still allowed.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.np).getVisibility());
        editor.findViewById(R.id.d2).performClick();
        assertEquals("Lily", text(editor, R.id.name_input));
        // An emoji (two chars, weight 4) past the limit is kept whole or not at all.
        EditText name = (EditText) editor.findViewById(R.id.name_input);
        // Fourteen letters weigh 14, so 2 remain under the limit of 16.
        name.setText("abcdefghijklmn");
        // The emoji's weight of 4 would make 18, over 16, so the whole append is dropped rather
        // than half a surrogate pair being kept.
        name.append("\uD83C\uDF38");
        assertEquals("abcdefghijklmn", name.getText().toString());
        // The counter shows the weight used out of the limit.
        assertEquals("14/16", text(editor, R.id.name_count));
        // A Chinese character weighs 4: the field stops at the limit the counter shows.
        typeAndSave(editor, R.id.name_input, R.id.name_save, "玫瑰花园小姐");
        assertEquals("16/16", text(editor, R.id.name_count));
        // Only the first four characters are saved, and the header shows them once the server
        // answers.
        waitFor(() -> "玫瑰花园".equals(text(editor, R.id.a79)));

        assertEquals("1", GameServerStub.RECEIVED.get("updateUserProfile").get("type"));
        assertEquals("玫瑰花园", GameServerStub.RECEIVED.get("updateUserProfile").get("value"));
        assertEquals("玫瑰花园", text(editor, R.id.a79));
        // nameNum was 1: the row locks, as the server would refuse a second rename
        assertEquals(View.GONE, editor.findViewById(R.id.np).getVisibility());
        // The rename row loses its click listener and the name panel closes.
        assertFalse(editor.findViewById(R.id.d2).hasOnClickListeners());
        assertFalse(com.belribex.prettygirls.base.BaseActivity.isFragmentShown(editor.findFragment(
                com.belribex.prettygirls.profile.fragment.NameEditFragment.class.getName())));
    }

    @Test
    public void aBirthdayIsPickedOnTheWheelsAndSaved() throws Exception {
        ProfileSettingActivity editor = openEditor();
        editor.findViewById(R.id.cm).performClick();
        ((NumberPicker) editor.findViewById(R.id.birthday_year)).setValue(2001);
        ((NumberPicker) editor.findViewById(R.id.birthday_month)).setValue(5);
        ((NumberPicker) editor.findViewById(R.id.birthday_day)).setValue(2);
        // The month wheel counts from 1, so 5 shows as 05 and matches Calendar.MAY below.
        editor.findViewById(R.id.birthday_confirm).performClick();
        waitFor(() -> "2001/05/02".equals(text(editor, R.id.a4p)));

        // Expected value: the picked day at midnight in the JVM's default time zone, in whole
        // seconds. clear() zeroes the time fields before set, and the division turns milliseconds
        // into seconds.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2001, Calendar.MAY, 2);
        assertEquals(String.valueOf(day.getTimeInMillis() / 1000), GameServerStub.RECEIVED.get("updateUserProfile").get("value"));
        assertEquals("3", GameServerStub.RECEIVED.get("updateUserProfile").get("type"));
        assertEquals("2001/05/02", text(editor, R.id.a4p));
        // jg must be gone once the birthday is saved.
        assertEquals(View.GONE, editor.findViewById(R.id.jg).getVisibility());
    }

    @Test
    public void aSignatureIsSaved() throws Exception {
        ProfileSettingActivity editor = openEditor();
        editor.findViewById(R.id.di).performClick();
        typeAndSave(editor, R.id.signature_input, R.id.signature_save, "Tea and roses");
        waitFor(() -> "Tea and roses".equals(text(editor, R.id.a_4)));
        assertEquals("4", GameServerStub.RECEIVED.get("updateUserProfile").get("type"));
        assertEquals("Tea and roses", text(editor, R.id.a_4));
        // State.profile holding the text shows the server kept it, not only the screen.
        assertEquals("Tea and roses", GameServerStub.State.profile.get("signature").getAsString());
    }

    @Test
    public void anAvatarChosenOnThePhoneIsUploadedAndSaved() throws Exception {
        ProfileSettingActivity editor = openEditor();
        editor.findViewById(R.id.ch).performClick();
        editor.findViewById(R.id.avatar_choose).performClick();
        // The pick is sent with startActivityForResult, so Robolectric records it for
        // receiveResult to answer.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File("stubs/data/images/icon_top.png");
        // receiveResult hands back the file's Uri as if the user had chosen it. The path is made
        // absolute for Uri.fromFile.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture.getAbsoluteFile())));
        // The upload answered and the editor took the address it gave (save hands that over).
        AvatarEditFragment avatarEditor = editor.findFragment(AvatarEditFragment.class.getName());
        // The upload's address is read from the fragment's private avatar field, which the screen
        // does not show.
        waitFor(() -> "https://localhost/images/upload_1.png".equals(field(avatarEditor, "avatar")));
        assertEquals(1, GameServerStub.State.uploads.size());
        // The stored bytes match the file's length, so the whole picture was uploaded.
        assertEquals(picture.length(), GameServerStub.State.uploads.get("upload_1.png").length);

        editor.findViewById(R.id.avatar_save).performClick();
        // Save sends updateUserProfile and closes the avatar panel, and both are awaited together.
        waitFor(() -> GameServerStub.RECEIVED.containsKey("updateUserProfile")
                && !com.belribex.prettygirls.base.BaseActivity.isFragmentShown(avatarEditor));
        assertEquals("2", GameServerStub.RECEIVED.get("updateUserProfile").get("type"));
        assertEquals("https://localhost/images/upload_1.png", GameServerStub.State.profile.get("avatar").getAsString());
        assertFalse(com.belribex.prettygirls.base.BaseActivity.isFragmentShown(editor.findFragment(
                com.belribex.prettygirls.profile.fragment.AvatarEditFragment.class.getName())));
    }
}
