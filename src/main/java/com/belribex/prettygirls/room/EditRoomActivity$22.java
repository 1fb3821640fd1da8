/*
 * Glide target that places a loaded drawable on EditRoomActivity in a way chosen by the item's
 * sticker type. Types 1 and 2 go to the tiled or the plain sticker placement, depending on
 * getIsTiled. Type 3 is placed as an element at the item's own coordinates and ratio. Any other
 * type is ignored.
 */
package com.belribex.prettygirls.room;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belribex.prettygirls.room.entity.RoomDress;

final class EditRoomActivity$22 extends SimpleTarget<GlideDrawable> {
    final EditRoomActivity activity;
    final RoomDress stickerItem;

    final boolean flag;

    EditRoomActivity$22(EditRoomActivity activity, RoomDress stickerItem, boolean flag) {
        super();
        this.activity = activity;
        this.stickerItem = stickerItem;
        this.flag = flag;
        extraFlag = false;
    }

    final boolean extraFlag;

    @Override
    public final void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        applyDrawable(resource);
    }

    private void applyDrawable(GlideDrawable drawable) {
        if (activity.destroyed) {
            return;
        }
        // The case number is forwarded as the first argument of placeTiledSticker or placeSticker,
        // so types 1 and 2 differ only in that value.
        switch (stickerItem.getStickerType()) {
            case 1:
                // Only the exact value 1 selects tiling. Any other value, 0 included, uses plain
                // placement.
                if (stickerItem.getIsTiled() == 1) {
                    activity.placeTiledSticker(1, drawable.getCurrent(), activity.canvasOffsetX, stickerItem);
                } else {
                    // Plain placement also receives the activity's canvasScaledWidth, which the
                    // tiled call does not.
                    activity.placeSticker(1, drawable.getCurrent(), activity.canvasScaledWidth, activity.canvasOffsetX, stickerItem);
                }
                break;
            case 2:
                if (stickerItem.getIsTiled() == 1) {
                    activity.placeTiledSticker(2, drawable.getCurrent(), activity.canvasOffsetX, stickerItem);
                } else {
                    activity.placeSticker(2, drawable.getCurrent(), activity.canvasScaledWidth, activity.canvasOffsetX, stickerItem);
                }
                break;
            case 3:
                // Type 3 follows the same element path as a scene item, with the ratio given for
                // both scales and extraFlag always false.
                activity.placeElement(drawable.getCurrent(), activity.getSceneIndex(stickerItem), stickerItem.getxAxis(), stickerItem.getyAxis(),
                        stickerItem.getRatio(), stickerItem.getRatio(), stickerItem, flag, extraFlag);
                break;
            // Unknown sticker types leave the drawable unused.
            default:
                break;
        }
    }
}
