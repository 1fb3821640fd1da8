/*
 * Glide target that, once a drawable has loaded, hands it to EditRoomActivity.placeScene at the x,
 * y and ratio held in the given StickerData. It does nothing if the activity is destroyed or the
 * scene item's id no longer resolves to an index.
 */
package com.belribex.prettygirls.room;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belribex.prettygirls.room.entity.StickerData;
import com.belribex.prettygirls.room.model.SceneItem;

final class EditRoomActivity$18 extends SimpleTarget<GlideDrawable> {
    final EditRoomActivity activity;
    final StickerData placement;

    /**
     * Fixed to false in the constructor and passed as the last argument of placeScene.
     */
    final boolean flag;

    EditRoomActivity$18(EditRoomActivity activity, SceneItem sceneItem, StickerData placement) {
        super();
        this.activity = activity;
        this.sceneItem = sceneItem;
        this.placement = placement;
        flag = false;
    }

    final SceneItem sceneItem;

    @Override
    public final void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        applyDrawable(resource);
    }

    private void applyDrawable(GlideDrawable resource) {
        // The load finishes asynchronously, so the activity may already be gone by the time this
        // runs.
        if (activity.destroyed) {
            return;
        }
        int index = activity.findSceneIndex(sceneItem.getSceneId());
        // findSceneIndex returns -1 when no scene matches the id, and the drawable is then
        // dropped.
        if (index != -1) {
            // The single ratio is passed twice, once for each scale argument.
            activity.placeScene(resource.getCurrent(), placement.getxAxis(), placement.getyAxis(), placement.getRatio(), placement.getRatio(), index, sceneItem, flag);
        }
    }
}
