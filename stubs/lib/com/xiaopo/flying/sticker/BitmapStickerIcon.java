// Stand-in for the forked com.xiaopo.flying.sticker library (StickerView), which no Maven registry serves.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** An icon drawn at one corner of the current sticker; a touch on it runs its iconEvent. */
public class BitmapStickerIcon extends DrawableSticker {
    public static final int LEFT_TOP = 0, RIGHT_TOP = 1, LEFT_BOTTOM = 2, RIGHT_BOTTOM = 3;

    public final int gravity;
    public StickerIconEvent iconEvent;

    public BitmapStickerIcon(Context context, Drawable drawable, int gravity) {
        super(context, drawable);
        this.gravity = gravity;
    }
}
