/*
 * When Glide delivers the bitmap, wraps it in a BitmapDrawable and sets it on an LDImageView as a
 * DrawableBean with fixed fields, the same ones BangTarget uses. Unlike BangTarget, it never tells
 * the view's listener that defaults loaded.
 */
package com.belribex.prettygirls.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.belribex.prettygirls.entity.DrawableBean;

public final class BangRefreshTarget extends SimpleTarget<Bitmap> {

    final LDImageView view;

    public BangRefreshTarget(LDImageView view) {
        super();
        this.view = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        final Drawable drawable = new BitmapDrawable(resource);
        final DrawableBean bean = new DrawableBean("7", "15", drawable, "3", "", "1913");
        view.setDrawableBean(bean);
    }
}
