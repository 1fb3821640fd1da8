/*
 * Turns the loaded bitmap into a BitmapDrawable and sets it on the LDImageView as a DrawableBean
 * with fixed field values, the same as BangRefreshTarget.
 */
package com.belribex.prettygirls.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.belribex.prettygirls.entity.DrawableBean;

// 加载normal_bang.png
public final class BangTarget extends SimpleTarget<Bitmap> {

    final LDImageView view;

    public BangTarget(LDImageView view) {
        super();
        this.view = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        final Drawable drawable = new BitmapDrawable(resource);
        final DrawableBean bean = new DrawableBean("7", "15", drawable, "3", "", "1913");
        view.setDrawableBean(bean);
        // The listener is told only after setDrawableBean, so it already sees the new bean, and a
        // view without a listener is skipped.
        if (view.listener != null) {
            view.listener.onDefaultsLoaded();
        }
    }
}
