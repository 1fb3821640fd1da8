package com.belribex.prettygirls.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * Shows a post's picture full size; setMessage names the picture (a local path or an address).
 * A tap closes it.
 */
public class LoadingDialog extends Dialog {
    private final ImageView picture;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView; asking for a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        picture = new ImageView(context);
        picture.setAdjustViewBounds(true);
        // adjustViewBounds with a wrap-content height keeps the picture's aspect ratio at full
        // width.
        setContentView(picture, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        picture.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String path) {
        // null clears the picture shown before.
        if (path == null) {
            picture.setImageDrawable(null);
        } else if (path.startsWith("http")) {
            Glide.with(getContext()).load(path).into(picture);
        } else {
            // Local files bypass the disk and memory caches, so a file rewritten at the same path
            // shows its new content.
            Glide.with(getContext()).load(new File(path)).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(picture);
        }
    }
}
