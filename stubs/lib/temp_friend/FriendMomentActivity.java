// TEMP (friend group): stands for the first-commit community/FriendMomentActivity until the comm group builds it; drop at merge.
package com.belribex.prettygirls.community;

import android.app.Activity;

/** TEMP: the moments screen's starter, as FriendProfileActivity calls it. */
public class FriendMomentActivity extends Activity {
    public static void launchMomentsForResult(Activity activity, String uid) {
    }
}
