// TEMP (friend group): stands for the first-commit community/RankListActivity until the comm group builds it; drop at merge.
package com.belribex.prettygirls.community;

import android.app.Activity;

/** TEMP: the ranking screen's members FriendProfileActivity and MyGiftActivity use. */
public class RankListActivity extends Activity {
    public static RankListActivity instance;

    public static void start(Activity activity, String label) {
    }

    public void loadRankData() {
    }
}
