package com.belribex.prettygirls.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belribex.prettygirls.mail.bean.MailInfo;
import com.belribex.prettygirls.mail.bean.MailListData;

/**
 * Hears the local broadcast "mail_action", whose extra "data" is a fresh mailbox (MailListData), and
 * hands the listener the list with its flags: some mail read, some to claim, some unread, some read
 * mail deletable.
 */
public class MailReceiver extends BroadcastReceiver {
    public interface Listener {
        void onMailChanged(MailListData data, boolean hasRead, boolean canReceive, boolean hasUnread,
                           boolean canDeleteRead);
    }

    public Listener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra must be a MailListData; any other serializable type makes this cast throw.
        MailListData data = (MailListData) intent.getSerializableExtra("data");
        // A broadcast without a listener, mailbox or list is dropped, so the listener keeps its
        // last flags.
        if (listener == null || data == null || data.getUserEmailList() == null) {
            return;
        }
        boolean hasRead = false;
        boolean canReceive = false;
        boolean hasUnread = false;
        boolean canDeleteRead = false;
        for (MailInfo mail : data.getUserEmailList()) {
            // Any isRead other than 1 counts as unread, so one read mail and one unread mail set
            // both flags true.
            hasRead |= mail.getIsRead() == 1;
            hasUnread |= mail.getIsRead() != 1;
            canReceive |= MailInfo.isReceivable(mail);
            // Read mail that still holds something to claim does not count as deletable.
            canDeleteRead |= mail.getIsRead() == 1 && !MailInfo.isReceivable(mail);
        }
        listener.onMailChanged(data, hasRead, canReceive, hasUnread, canDeleteRead);
    }
}
