package com.belribex.prettygirls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Builds solid shape backgrounds and pressed-state drawables in code.
 */
public final class ShapeBuilder {
    public int color;
    /**
     * Corner radius in pixels.
     */
    public float radius;
    /**
     * 0 rectangle, 1 oval.
     */
    public int shape;
    private int strokeWidth;
    private int strokeColor;
    /**
     * With colors, a gradient in this direction replaces the solid colour.
     */
    public GradientDrawable.Orientation orientation;
    public int[] colors;

    public static ShapeBuilder builder() {
        return new ShapeBuilder();
    }

    public static StateBuilder stateBuilder() {
        return new StateBuilder();
    }

    public ShapeBuilder solid(int color) {
        this.color = color;
        return this;
    }

    public ShapeBuilder solid(String color) {
        return solid(Color.parseColor(color));
    }

    /**
     * Fills with the colour resource colorRes.
     */
    public ShapeBuilder solid(Context context, int colorRes) {
        return solid(context.getResources().getColor(colorRes));
    }

    public ShapeBuilder radius(Context context, float dp) {
        radius = dp * context.getResources().getDisplayMetrics().density;
        return this;
    }

    /**
     * A border of width pixels in the given colour.
     */
    public ShapeBuilder stroke(int width, String color) {
        strokeWidth = width;
        strokeColor = Color.parseColor(color);
        return this;
    }

    /**
     * A border of width dp in the given colour.
     */
    public ShapeBuilder stroke(Context context, float dp, String color) {
        return stroke((int) (dp * context.getResources().getDisplayMetrics().density + 0.5f), color);
    }

    /**
     * A border of width dp in the given ARGB colour.
     */
    public ShapeBuilder stroke(Context context, float dp, int color) {
        strokeWidth = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        strokeColor = color;
        return this;
    }

    /**
     * Fills with a gradient of the colours instead of the solid colour.
     */
    public ShapeBuilder gradient(GradientDrawable.Orientation orientation, String... colors) {
        this.orientation = orientation;
        this.colors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            this.colors[i] = Color.parseColor(colors[i]);
        }
        return this;
    }

    /**
     * A level-list for an ImageView: the n-th drawable added shows at image level n.
     */
    public static ImageBuilder image() {
        return new ImageBuilder();
    }

    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape == 1 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        if (colors != null) {
            drawable.setOrientation(orientation);
            drawable.setColors(colors);
        } else {
            drawable.setColor(color);
        }
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        if (cornerRadii != null) {
            drawable.setCornerRadii(cornerRadii);
        } else {
            drawable.setCornerRadius(radius);
        }
        return drawable;
    }

    public void applyTo(View view) {
        view.setBackground(build());
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Builds a LevelListDrawable from resources, one level per drawable, starting at 0.
     */
    public static final class ImageBuilder {
        private final android.graphics.drawable.LevelListDrawable levels =
                new android.graphics.drawable.LevelListDrawable();
        private int count;

        public ImageBuilder drawable(Context context, int resId) {
            levels.addLevel(count, count, context.getResources().getDrawable(resId));
            count++;
            return this;
        }

        public void into(android.widget.ImageView imageView) {
            imageView.setImageDrawable(levels);
        }
    }

    /**
     * A drawable that shows pressed while the view is pressed, selected while it is selected (or,
     * without a selected drawable, pressed for a chosen option) and
     * normal otherwise.
     */
    public static final class StateBuilder {
        public Drawable normal;
        public Drawable pressed;
        public Drawable selected;

        public StateBuilder pressed(Drawable drawable) {
            pressed = drawable;
            return this;
        }

        public StateBuilder normal(Context context, int resId) {
            normal = context.getResources().getDrawable(resId);
            return this;
        }

        public StateBuilder selected(Context context, int resId) {
            selected = context.getResources().getDrawable(resId);
            return this;
        }

        public Drawable build() {
            StateListDrawable drawable = new StateListDrawable();
            if (selected != null) {
                drawable.addState(new int[]{android.R.attr.state_selected}, selected);
            }
            if (pressed != null) {
                drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
                drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
            }
            if (normal != null) {
                drawable.addState(new int[0], normal);
            }
            return drawable;
        }

        public void applyTo(View view) {
            view.setBackground(build());
        }
    }

    private float[] cornerRadii;

    /** Corner radii in dp, two per corner (x, y), clockwise from the top left; replaces radius. */
    public ShapeBuilder cornerRadii(Context context, float... dp) {
        cornerRadii = new float[dp.length];
        for (int i = 0; i < dp.length; i++) {
            cornerRadii[i] = dp[i] * context.getResources().getDisplayMetrics().density;
        }
        return this;
    }
}
