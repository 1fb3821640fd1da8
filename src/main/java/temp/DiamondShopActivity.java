// TEMP (room1): the smallest DiamondShopActivity the furniture shop needs (its starter), until the
// first-commit diamond/DiamondShopActivity is built. Kept off its package's folder so the pom's
// exclude of the first-commit file does not catch it.
package com.belribex.prettygirls.diamond;

import android.app.Activity;
import android.content.Intent;

import com.belribex.prettygirls.base.BaseActivity;

public class DiamondShopActivity extends BaseActivity {
    public static void start(Activity activity, String actionFrom) {
        Intent intent = new Intent(activity, DiamondShopActivity.class);
        intent.putExtra("actionFrom", actionFrom);
        activity.startActivity(intent);
    }
}
