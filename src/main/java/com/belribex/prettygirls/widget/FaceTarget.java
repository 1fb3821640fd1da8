/*
 * Sets the loaded bitmap on an LDImageView as a DrawableBean with fixed field values, the same
 * ones FaceRefreshTarget uses, and then reports defaults loaded.
 */
package com.belribex.prettygirls.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.belribex.prettygirls.entity.DrawableBean;

public final class FaceTarget extends SimpleTarget<Bitmap> {

    final LDImageView view;

    public FaceTarget(LDImageView view) {
        super();
        this.view = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        final Drawable drawable = new BitmapDrawable(resource);
        final DrawableBean bean = new DrawableBean("6", "13", drawable, "2", "", "1609");
        view.setDrawableBean(bean);
        // The listener hears only after the bean is set, and a view with no listener is skipped.
        if (view.listener != null) {
            view.listener.onDefaultsLoaded();
        }
    }
}
