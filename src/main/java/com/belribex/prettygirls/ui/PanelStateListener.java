/*
 * Adjusts the main editor's sticker view and play button as the bottom panel toggles. When the
 * panel is shown without hasPanel, the sticker view's bottom is tied to the view with id i7 and
 * the play button is deselected; when it is hidden without hasPanel, the bottom goes back to the
 * parent.
 */
package com.belribex.prettygirls.ui;

import android.support.constraint.ConstraintLayout;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.PanelToggle;

final class PanelStateListener implements PanelToggle.OnPanelStateListener {
    final MainActivity activity;

    PanelStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPanelHidden(boolean hasPanel) {
        // The params are edited in place and set back, which makes the layout apply the change;
        // with hasPanel true they are set back unchanged.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) activity.stickerView.getLayoutParams();
        if (!hasPanel) {
            // The parent's bottom replaces the panel set in onPanelShown, letting the sticker view
            // extend.
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        activity.stickerView.setLayoutParams(layoutParams);
    }

    @Override
    public final void onPanelShown(boolean hasPanel) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) activity.stickerView.getLayoutParams();
        // With hasPanel true only the play button is selected, and the constraint is left alone.
        if (hasPanel) {
            activity.playButton.setSelected(true);
        } else {
            layoutParams.bottomToBottom = R.id.i7;
            activity.playButton.setSelected(false);
        }
        activity.stickerView.setLayoutParams(layoutParams);
    }
}
