package com.belribex.prettygirls.room;

import android.app.Activity;
import android.content.Intent;

import com.belribex.prettygirls.base.BaseActivity;
import com.cameras.prettygirls.R;

/**
 * TEMP (room1 brings in the real EditRoomActivity): only the starter the room centre calls.
 */
public class EditRoomActivity extends BaseActivity {
    public static final String EXTRA_DRESS_ID_LIST = "dressIdList";

    public static void startWithDressIdList(Activity context, String idSet) {
        Intent intent = new Intent(context, EditRoomActivity.class);
        intent.putExtra(EXTRA_DRESS_ID_LIST, idSet);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.aq, R.anim.ar);
    }
}
