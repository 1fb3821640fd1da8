package com.belribex.prettygirls.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: puts views on a screen as a layout would and lets the clock run.
 */
final class ViewHost {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final FrameLayout root = new FrameLayout(activity);

    ViewHost() {
        activity.setContentView(root);
    }

    /** Adds the view with the given size in dp (or a LayoutParams constant) and lays it out. */
    <T extends View> T show(T view, int widthDp, int heightDp) {
        root.addView(view, new FrameLayout.LayoutParams(size(widthDp), size(heightDp)));
        run(50);
        return view;
    }

    int dp(float dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    private int size(int dp) {
        return dp < 0 ? dp : dp(dp);
    }

    /** Runs the main looper's clock (animations, posted work, layout) for the given time. */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Draws the view into a bitmap of its size. */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void save(Bitmap bitmap, File png) throws Exception {
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The first TextView under the group whose text is the given one, or null. */
    static android.widget.TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.TextView && text.equals(((android.widget.TextView) child).getText().toString())) {
                return (android.widget.TextView) child;
            }
            if (child instanceof ViewGroup) {
                android.widget.TextView found = findText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
