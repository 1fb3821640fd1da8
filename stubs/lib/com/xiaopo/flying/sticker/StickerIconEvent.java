// Stand-in for the forked com.xiaopo.flying.sticker library (StickerView), which no Maven registry serves.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** What an icon does with the touch that lands on it. */
public interface StickerIconEvent {
    void onActionDown(StickerView view, MotionEvent event);

    void onActionMove(StickerView view, MotionEvent event);

    void onActionUp(StickerView view, MotionEvent event);
}
