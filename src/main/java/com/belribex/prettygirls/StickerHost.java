package com.belribex.prettygirls;

import com.xiaopo.flying.sticker.StickerView;

/**
 * A screen that holds the sticker canvas the text-style panels add their stickers to.
 */
public interface StickerHost {
    StickerView getStickerView();

    void playTipAnimation();
}
