package com.belribex.prettygirls.friend;

import android.app.Activity;
import android.content.Intent;

import com.belribex.prettygirls.base.BaseActivity;
import com.cameras.prettygirls.R;

/**
 * TEMP (wt-profile): the smallest FriendProfileActivity the personal centre compiles against, kept in
 * src/main/java/temp/profile (javac takes the package from the text) so the first-commit file and
 * its exclude stay as they are; delete this file when the owner's class is in the build.
 */
public class FriendProfileActivity extends BaseActivity {
    public static void startWithUnread(Activity start, String uid, int unreadCount) {
        Intent intent = new Intent(start, FriendProfileActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("unread", unreadCount);
        start.startActivity(intent);
        start.overridePendingTransition(R.anim.aq, R.anim.ar);
    }
}
