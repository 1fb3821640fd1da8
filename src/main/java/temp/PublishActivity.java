// TEMP (room1): the smallest PublishActivity the room editor needs (its starter), until the
// first-commit community/PublishActivity is built. Kept off its package's folder so the pom's
// exclude of the first-commit file does not catch it.
package com.belribex.prettygirls.community;

import android.app.Activity;
import android.content.Intent;

import com.belribex.prettygirls.base.BaseActivity;

public class PublishActivity extends BaseActivity {
    public static void start(Activity activity, String pictureUrl, int from) {
        Intent intent = new Intent(activity, PublishActivity.class);
        intent.putExtra("pictureUrl", pictureUrl);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}
