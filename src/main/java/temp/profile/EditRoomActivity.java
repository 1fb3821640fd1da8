package com.belribex.prettygirls.room;

import android.app.Activity;
import android.content.Intent;

import com.belribex.prettygirls.base.BaseActivity;
import com.cameras.prettygirls.R;

/**
 * TEMP (wt-profile): the smallest EditRoomActivity the personal centre compiles against, kept in
 * src/main/java/temp/profile (javac takes the package from the text) so the first-commit file and
 * its exclude stay as they are; delete this file when the owner's class is in the build.
 */
public class EditRoomActivity extends BaseActivity {
    public static void startWithSceneId(Activity context, String sceneId) {
        Intent intent = new Intent(context, EditRoomActivity.class);
        intent.putExtra("sceneId", sceneId);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.aq, R.anim.ar);
    }
}
