/*
 * Builds the whole dialog in code inside the constructor: a rounded white vertical panel with a
 * title, a sideways-scrolling row of thumbnails loaded with Glide, and a row of five equal-width
 * share icons. Each icon's click handler first dismisses the dialog and then reports the icon's
 * 1-based id to listener. listener is read only at click time, so it can be assigned after
 * construction. packageId is stored for callers to read back.
 */
package com.belribex.prettygirls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.prettygirls.ShapeBuilder;
import com.bumptech.glide.Glide;
import com.cameras.prettygirls.R;

import java.util.List;

/**
 * Offered after a purchase: the bought items' thumbnails and the five share targets (1 QQ, 2 Qzone,
 * 3 WeChat, 4 Moments, 5 Weibo); a tap closes it and tells the listener which.
 */
public class ShareDialog extends Dialog {
    public interface Listener {
        void onShareClick(int id);
    }

    /**
     * Read when an icon is tapped, so it may be set after construction; if it is still null, a tap
     * only closes the dialog.
     */
    public Listener listener;
    public final String packageId;

    /** type: what was bought (2 room furniture). */
    public ShareDialog(Context context, List<String> thumbs, int type, String packageId) {
        super(context);
        this.packageId = packageId;
        // Must come before setContentView at the end of the constructor, because Android throws if
        // a window feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sizes are in dp converted to pixels: at density 2 the 16 dp padding becomes 32 px and
        // each 64 dp thumbnail becomes 128 px.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        ShapeBuilder.builder().solid(Color.WHITE).radius(context, 12).applyTo(root);
        TextView title = new TextView(context);
        title.setText(R.string.room_share_bought);
        title.setTextColor(Color.DKGRAY);
        root.addView(title);
        LinearLayout row = new LinearLayout(context);
        // A null thumbs list leaves the row empty instead of failing; the empty scroll view is
        // still added.
        if (thumbs != null) {
            for (String thumb : thumbs) {
                ImageView image = new ImageView(context);
                row.addView(image, new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density)));
                Glide.with(context).load(thumb).into(image);
            }
        }
        // Wrapping the row keeps any number of thumbnails on one line, scrolling sideways.
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        root.addView(scroll);
        LinearLayout targets = new LinearLayout(context);
        // The order of this array fixes the ids: index i reports id i + 1, so reordering the icons
        // changes what the listener receives.
        int[] icons = {R.drawable.shop_share_qq, R.drawable.shop_share_qzone, R.drawable.shop_share_wechat,
                R.drawable.shop_share_moments, R.drawable.shop_share_weibo};
        for (int i = 0; i < icons.length; i++) {
            // Copied into a final local so each anonymous listener captures its own value; the
            // first icon reports 1 and the fifth reports 5.
            final int id = i + 1;
            ImageView target = new ImageView(context);
            target.setImageResource(icons[i]);
            target.setTag("share" + id);
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal happens before the listener runs, so whatever the listener opens
                    // is not shown under this dialog.
                    dismiss();
                    if (listener != null) {
                        listener.onShareClick(id);
                    }
                }
            });
            // Width 0 with weight 1 splits the row's width equally among the five icons, each 48
            // dp tall.
            targets.addView(target, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        }
        root.addView(targets);
        setContentView(root);
    }
}
