package com.belribex.commons.widget.drawable.loader;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * The frames and frame durations of an animation-list drawable resource.
 */
public class ResourceFrameLoader {
    private final Drawable[] frames;
    private final int[] durations;

    public ResourceFrameLoader(Context context, int animRes) {
        // The resource must be an animation-list, or the cast throws.
        AnimationDrawable list = (AnimationDrawable) context.getResources().getDrawable(animRes);
        frames = new Drawable[list.getNumberOfFrames()];
        durations = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = list.getFrame(i);
            durations[i] = list.getDuration(i);
        }
    }

    public int getFrameCount() {
        return frames.length;
    }

    public Drawable getFrame(int index) {
        return frames[index];
    }

    /**
     * How long the frame shows, in milliseconds.
     */
    public int getDuration(int index) {
        return durations[index];
    }

    /**
     * The drawables of frameRes, each shown for its entry of durations (ms); an entry of 0 or less
     * shows the frame for a 24th of a second.
     */
    public ResourceFrameLoader(Context context, int[] frameRes, int[] durations) {
        frames = new Drawable[frameRes.length];
        this.durations = new int[frameRes.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = context.getResources().getDrawable(frameRes[i]);
            // Missing or non-positive entries get 1000 / 24, which is 41 ms in integer division.
            this.durations[i] = i < durations.length && durations[i] > 0 ? durations[i] : 1000 / 24;
        }
    }
}
