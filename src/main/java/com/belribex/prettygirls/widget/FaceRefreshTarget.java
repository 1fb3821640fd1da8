/*
 * Wraps the loaded bitmap in a BitmapDrawable and sets it on an LDImageView as a DrawableBean with
 * fixed field values, the same ones FaceTarget uses. No listener is told.
 */
package com.belribex.prettygirls.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.belribex.prettygirls.entity.DrawableBean;

// 加载normal_face
public final class FaceRefreshTarget extends SimpleTarget<Bitmap> {

    final LDImageView view;

    public FaceRefreshTarget(LDImageView view) {
        super();
        this.view = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        final Drawable drawable = new BitmapDrawable(resource);
        final DrawableBean bean = new DrawableBean("6", "13", drawable, "2", "", "1609");
        view.setDrawableBean(bean);
    }
}
