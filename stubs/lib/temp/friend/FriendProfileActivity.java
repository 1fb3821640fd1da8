// TEMP: stands for friend/FriendProfileActivity.java (the friend group brings the real one into the
// build); only its starter, so the community screens that open a user's home compile. It sits outside
// its package folder so that the pom's exclude of the real file does not drop it. Drop at merge.
package com.belribex.prettygirls.friend;

import android.app.Activity;
import android.content.Intent;

/** A user's home page (TEMP: its starter only). */
public class FriendProfileActivity extends Activity {
    public static void start(Activity activity, String uid) {
        activity.startActivity(new Intent(activity, FriendProfileActivity.class).putExtra("uid", uid).putExtra("unread", 0));
    }
}
