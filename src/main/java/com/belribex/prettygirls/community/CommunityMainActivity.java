package com.belribex.prettygirls.community;

import android.app.Activity;

/**
 * TEMP (friend group, comm owns it): the community hub's members FriendProfileActivity uses.
 */
public class CommunityMainActivity extends Activity {
    public static CommunityMainActivity instance;

    public void refreshFriendList() {
    }
}
