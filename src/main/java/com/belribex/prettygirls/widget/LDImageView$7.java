package com.belribex.prettygirls.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belribex.prettygirls.ImageLoadCallback;
import com.belribex.prettygirls.ImageLoadSource;
import com.belribex.prettygirls.entity.DrawableBean;

// 加载normal_face
public final class LDImageView$7 extends ImageLoadCallback {

    final LDImageView view;

    public LDImageView$7(LDImageView view) {
        super();
        this.view = view;
    }

    @Override
    public void onResourceReady(Object resource, ImageLoadSource loadedFrom) {
        // Installs the default face bean without notifying the listener.
        final Bitmap image = (Bitmap) resource;
        final Drawable downDra = new BitmapDrawable(image);
        // Layer index 13 replaces any bean already in that slot.
        final DrawableBean bean = new DrawableBean("6", "13", downDra, "2", "", "1609");
        view.setDrawableBean(bean);
    }
}
