package com.belribex.prettygirls.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The room editor's tool bar: expanded, the side panel slides away and the help and room buttons fade,
 * leaving the canvas clear; collapsed, they come back.
 */
public class ToolbarController {
    public interface Listener {
        void onExpandChanged(boolean expanded);

        /** The canvas is locked for arranging (expanded) or not. */
        void onLockChanged(boolean locked);
    }

    /**
     * May be null, in which case changes are not reported.
     */
    public Listener listener;
    private final View[] extras;
    private final int distance;
    private final ImageView lockButton;
    private final FrameLayout panel;
    private final ImageView[] buttons;
    /**
     * Starts collapsed.
     */
    private boolean expanded;

    /** extras: more views to hide with the buttons (any may be null); distance: how far the panel slides (px). */
    public ToolbarController(View extra1, View extra2, View extra3, View extra4, int distance, ImageView lockButton,
                             FrameLayout panel, ImageView button1, ImageView button2) {
        this.extras = new View[]{extra1, extra2, extra3, extra4};
        this.distance = distance;
        this.lockButton = lockButton;
        this.panel = panel;
        this.buttons = new ImageView[]{button1, button2};
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        set(true);
    }

    public void collapse() {
        set(false);
    }

    private void set(boolean expand) {
        // Repeated calls do nothing, so animations are not restarted and the listener is not told
        // twice.
        if (expanded == expand) {
            return;
        }
        expanded = expand;
        if (panel != null) {
            // Slides right by the panel's width plus distance, e.g. 300 + 20 = 320 px. The width
            // is read now, and before layout it is 0.
            panel.animate().translationX(expand ? panel.getWidth() + distance : 0).setDuration(200).start();
        }
        for (ImageView button : buttons) {
            fade(button, expand);
        }
        for (View view : extras) {
            fade(view, expand);
        }
        if (lockButton != null) {
            // Selected means the canvas is locked, which goes with expanded.
            lockButton.setSelected(expand);
        }
        if (listener != null) {
            listener.onExpandChanged(expand);
            // Locked follows expanded, so both callbacks always carry the same value.
            listener.onLockChanged(expand);
        }
    }

    private static void fade(View view, boolean hide) {
        // Extras may be null.
        if (view == null) {
            return;
        }
        view.animate().alpha(hide ? 0f : 1f).setDuration(200).start();
        // Alpha 0 alone would leave the view tappable. Clearing clickable stops taps while it is
        // hidden.
        view.setClickable(!hide);
    }
}
