package com.belribex.prettygirls.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belribex.prettygirls.ImageLoadCallback;
import com.belribex.prettygirls.ImageLoadSource;
import com.belribex.prettygirls.entity.DrawableBean;

/**
 * Callback that installs the default face bean, then reports through onDefaultsLoaded.
 */
public final class LDImageView$3 extends ImageLoadCallback {

    final LDImageView view;

    public LDImageView$3(LDImageView view) {
        super();
        this.view = view;
    }

    @Override
    public void onResourceReady(Object resource, ImageLoadSource loadedFrom) {
        final Bitmap image = (Bitmap) resource;
        final Drawable downDra = new BitmapDrawable(image);
        // Same face values that loadDefaultLayers and getClearBean use.
        final DrawableBean bean = new DrawableBean("6", "13", downDra, "2", "", "1609");
        view.setDrawableBean(bean);
        // The listener is optional. Without one, only the layer is updated.
        if (view.listener != null) {
            view.listener.onDefaultsLoaded();
        }
    }
}
