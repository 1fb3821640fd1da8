// TEMP (friend group): stands for the first-commit community/PublishActivity until the comm group builds it; drop at merge.
package com.belribex.prettygirls.community;

import android.app.Activity;

/** TEMP: the publish screen's starter, as FriendProfileActivity calls it. */
public class PublishActivity extends Activity {
    public static void startForResult(Activity activity) {
    }
}
