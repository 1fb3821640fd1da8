/*
 * Builds a title-less dialog whose only content is a padded, centred, white-text card on a pink
 * rounded background; the card's text depends on the type passed in.
 */
package com.belribex.prettygirls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.belribex.prettygirls.util.DensityUtil;
import com.cameras.prettygirls.R;

/** A short confirmation card the material shop shows and closes itself: type 1 bought, type 2 unlocked. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(context);
        int pad = DensityUtil.dp2px(context, 20);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        // Only type 1 shows the bought text; every other value, not just 2, shows the unlocked
        // text.
        text.setText(type == 1 ? R.string.shop_bought : R.string.shop_unlocked);
        ShapeBuilder.builder().solid(0xFFFF6BA6).radius(context, 12).applyTo(text);
        setContentView(text);
        // The window's own background is made transparent so only the rounded card shows.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
