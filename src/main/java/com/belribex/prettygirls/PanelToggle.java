package com.belribex.prettygirls;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belribex.prettygirls.widget.LDImageView;
import com.belribex.prettygirls.widget.RoundFrameLayout;
import com.xiaopo.flying.sticker.StickerView;

/**
 * The editor's preview mode: slides the wardrobe panel down out of the way so the whole model
 * shows, and back.
 */
public class PanelToggle {
    public interface OnPanelStateListener {
        /**
         * The panel is going away (true, as the slide starts) or has gone (false).
         */
        void onPanelHidden(boolean hasPanel);

        /**
         * Preview mode has started (true) or the panel is back in place (false).
         */
        void onPanelShown(boolean hasPanel);
    }

    private final ImageView playButton;
    private final RoundFrameLayout panel;
    private final FrameLayout container;
    private final LDImageView model;
    private final ImageView clearButton;
    private final StickerView stickerView;
    private final int distance;
    public OnPanelStateListener listener;
    /**
     * True while preview mode is on.
     */
    public boolean running;

    public PanelToggle(ImageView playButton, RoundFrameLayout panel, FrameLayout container, LDImageView model,
                       ImageView clearButton, StickerView stickerView, int distance) {
        this.playButton = playButton;
        this.panel = panel;
        this.container = container;
        this.model = model;
        this.clearButton = clearButton;
        this.stickerView = stickerView;
        this.distance = distance;
    }

    /**
     * running is not set here; only hide's end action clears it.
     */
    public void start() {
        if (listener != null) {
            listener.onPanelShown(true);
        }
        // The clear button hides at once and returns only after the panel is fully back.
        clearButton.setVisibility(View.INVISIBLE);
        // distance is in pixels, and a positive value slides down; translationY is relative to
        // layout, so 0 restores the panel.
        panel.animate().translationY(distance).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPanelHidden(false);
                }
            }
        }).start();
    }

    public void hide() {
        if (listener != null) {
            listener.onPanelHidden(true);
        }
        // Starting this cancels an unfinished slide from start, and a cancelled animation's end
        // action does not run, so onPanelHidden(false) is then skipped.
        panel.animate().translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                clearButton.setVisibility(View.VISIBLE);
                running = false;
                if (listener != null) {
                    listener.onPanelShown(false);
                }
            }
        }).start();
    }
}
