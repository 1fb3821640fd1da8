/*
 * Turns the loaded bitmap into a BitmapDrawable and sets it on an LDImageView as a DrawableBean
 * with its own fixed field values.
 */
package com.belribex.prettygirls.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.belribex.prettygirls.entity.DrawableBean;

public final class HairTarget extends SimpleTarget<Bitmap> {

    final LDImageView view;

    public HairTarget(LDImageView view) {
        super();
        this.view = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        final Drawable drawable = new BitmapDrawable(resource);
        final DrawableBean bean = new DrawableBean("2", "1", drawable, "7", "", "1914");

        view.setDrawableBean(bean);

        // The listener is told only after setDrawableBean, so it sees the new bean in place, and a
        // view without a listener is skipped.
        if (view.listener != null) {
            view.listener.onDefaultsLoaded();
        }
    }
}
