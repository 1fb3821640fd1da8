package com.belribex.prettygirls.room;

import android.app.Activity;
import android.content.Intent;

import com.belribex.prettygirls.base.BaseActivity;
import com.cameras.prettygirls.R;

/**
 * TEMP (room1 brings in the real ShopRoomActivity): only the starter the room centre and the
 * diamond shop call.
 */
public class ShopRoomActivity extends BaseActivity {
    public static void start(Activity context, String from, String categoryId, String packageId) {
        Intent starter = new Intent(context, ShopRoomActivity.class);
        starter.putExtra("intentRoomFrom", from);
        starter.putExtra("intentRoomCatId", categoryId);
        starter.putExtra("intentRoomPkgId", packageId);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.aq, R.anim.ar);
    }
}
