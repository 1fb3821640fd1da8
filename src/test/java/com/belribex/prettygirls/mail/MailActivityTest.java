/*
 * Drives the mailbox end to end under Robolectric. Each test resets and starts GameServerStub,
 * stores a uid and token in user_prefs, then reaches MailActivity through the launcher, the splash
 * and the hub's mail entry. Requests answer asynchronously, so the tests poll with waitFor. They
 * read state both from the MailAdapter's mails list and from GameServerStub.State, which the
 * server side changes. The helpers adapter and row find the RecyclerView x9, and row waits for a
 * view holder to be bound before handing its view to a test.
 */
package com.belribex.prettygirls.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.prettygirls.StartProgram;
import com.belribex.prettygirls.mail.adapter.MailAdapter;
import com.belribex.prettygirls.mail.bean.MailInfo;
import com.belribex.prettygirls.widget.ConfirmDialog;
import com.belribex.stub.GameServerStub;
import com.cameras.prettygirls.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.belribex.prettygirls.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mailbox, opened from the hub's mail entry, against the game server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MailActivityTest {
    @Before
    public void setUp() throws Exception {
        // State is static and shared across tests, so it is reset before the server starts.
        // Otherwise diamonds and deleted mails would carry over from the previous test.
        GameServerStub.State.reset();
        GameServerStub.start(GameServerStub.DATA);
        // commit writes synchronously, so the uid and token are stored before any screen is
        // launched.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit()
                .putString("uid", "u1001").putString("token", "token-u1001").commit();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so a started server never outlives its test.
        GameServerStub.stop();
    }

    @Test
    public void aMailIsClaimedOnceThenDeleted() throws Exception {
        MailActivity mail = openMailbox();
        MailAdapter adapter = adapter(mail);
        // The list holds m1 then m2, and m1 starts out receivable.
        waitFor(() -> adapter.mails.size() == 2);
        assertTrue(MailInfo.isReceivable(adapter.mails.get(0)));
        // The unread dot is red, to show on the pale pink list.
        ImageView dot = row(mail, 0).findViewById(R.id.mail_unread);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The cast requires the dot's drawable to be a GradientDrawable. Its solid colour is
        // compared as a full ARGB int.
        assertEquals(0xFFE53935, ((GradientDrawable) dot.getDrawable()).getColor().getDefaultColor());

        // Claiming raises GameServerStub.State.diamonds from its starting 100 to 150, and a
        // ConfirmDialog fragment reports it.
        mail.findViewById(R.id.a8i).performClick();
        waitFor(() -> mail.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.class.getName()) != null);
        assertEquals(150, GameServerStub.State.diamonds);
        // The adapter updates after the dialog appears, so the mail's receivable state is polled
        // rather than read once.
        waitFor(() -> !MailInfo.isReceivable(adapter.mails.get(0)));
        assertEquals(1, adapter.mails.get(0).getIsRead());

        // Nothing is left to claim: only a notice, the reward is not granted again.
        mail.findViewById(R.id.a8i).performClick();
        // The poll also checks the message text, because an earlier dialog could still be the
        // latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && mail.getString(R.string.j4).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(mail.getString(R.string.j4), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A second claim must not add diamonds: the balance stays at 150.
        assertEquals(150, GameServerStub.State.diamonds);

        // The claimed mail's button now deletes it, after a question.
        row(mail, 0).findViewById(R.id.mail_action).performClick();
        // The delete question is a plain AlertDialog, read straight after the click with no wait.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mail.getString(R.string.iz), shadowOf(question).getMessage().toString());
        // Confirming removes m1 from the list and records it in mailsDeleted, which leaves m2
        // alone at index 0.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> adapter.mails.size() == 1);
        assertEquals("m2", adapter.mails.get(0).getEmailId());
        assertTrue(GameServerStub.State.mailsDeleted.contains("m1"));
    }

    @Test
    public void aReadMailIsDeletedWithTheOtherReadOnes() throws Exception {
        MailActivity mail = openMailbox();
        MailAdapter adapter = adapter(mail);
        waitFor(() -> adapter.mails.size() == 2);

        // Tapping the second row, m2, opens MailFragment under its class-name tag. Its content
        // loads asynchronously.
        row(mail, 1).performClick();
        MailFragment detail = (MailFragment) mail.getSupportFragmentManager().findFragmentByTag(MailFragment.class.getName());
        assertNotNull(detail);
        waitFor(() -> ((TextView) detail.getView().findViewById(R.id.mail_content)).getText().length() > 0);
        assertEquals("\u670d\u52a1\u5668\u5c06\u4e8e\u4eca\u665a\u7ef4\u62a4\u4e00\u5c0f\u65f6\u3002",
                ((TextView) detail.getView().findViewById(R.id.mail_content)).getText().toString());
        // Opening the detail marks the mail read in the adapter, which the delete-read action
        // below relies on.
        waitFor(() -> adapter.mails.get(1).getIsRead() == 1);
        detail.getView().findViewById(R.id.mail_close).performClick();
        // Closing hides the fragment rather than removing it, so isHidden is polled.
        waitFor(detail::isHidden);

        // Only m2 was read, so after confirming, m1, still unclaimed, is the one left.
        mail.findViewById(R.id.a8h).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mail.getString(R.string.iu), shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> adapter.mails.size() == 1);
        assertEquals("m1", adapter.mails.get(0).getEmailId());
        // Deleting claims nothing: the balance stays at its starting 100.
        assertEquals(100, GameServerStub.State.diamonds);
    }

    @Test
    public void withoutTheServerTheRetryCoverShows() throws Exception {
        // The server is stopped before the mailbox opens, so its first load fails.
        GameServerStub.stop();
        MailActivity mail = openMailbox();
        waitFor(() -> mail.findViewById(R.id.te).getVisibility() == View.VISIBLE);
        assertEquals(mail.getString(R.string.kb), ShadowToast.getTextOfLatestToast());
        // View ra must stay hidden while te shows.
        assertFalse(mail.findViewById(R.id.ra).getVisibility() == View.VISIBLE);

        // The server restarts with the same data, then a8r is clicked to load both mails and take
        // te away.
        GameServerStub.start(GameServerStub.DATA);
        mail.findViewById(R.id.a8r).performClick();
        waitFor(() -> adapter(mail).mails.size() == 2);
        assertEquals(View.GONE, mail.findViewById(R.id.te).getVisibility());
    }

    private static MailActivity openMailbox() throws Exception {
        // The same path the program takes: launcher, splash, then the hub, whose mail entry is
        // found by its view tag.
        Activity splash = StartProgram.launch(StartProgram.launcherIntent());
        Activity hub = StartProgram.launch(StartProgram.nextScreen(splash, 10000));
        hub.getWindow().getDecorView().findViewWithTag("mail").performClick();
        // getNextStartedActivity consumes the recorded intent, so it is read once and checked to
        // target MailActivity before being launched.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(MailActivity.class.getName(), next.getComponent().getClassName());
        return (MailActivity) StartProgram.launch(next);
    }

    private static MailAdapter adapter(FragmentActivity mail) {
        // The cast fails if an adapter other than MailAdapter is set.
        return (MailAdapter) ((RecyclerView) mail.findViewById(R.id.x9)).getAdapter();
    }

    /** The list's row at position, once laid out. */
    private static View row(Activity mail, int position) throws InterruptedException {
        RecyclerView list = mail.findViewById(R.id.x9);
        // A row has a view holder only after layout, so this waits until position is bound before
        // returning its itemView.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
