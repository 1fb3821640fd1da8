/*
 * Glide target that places a loaded drawable as an element on EditRoomActivity, using the scene
 * item's own x, y and ratio and the index that getSceneIndex resolves for it. The load is skipped
 * once the activity has been destroyed.
 */
package com.belribex.prettygirls.room;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belribex.prettygirls.room.model.SceneItem;

final class EditRoomActivity$21 extends SimpleTarget<GlideDrawable> {
    final EditRoomActivity activity;
    final SceneItem sceneItem;

    final boolean flag;

    EditRoomActivity$21(EditRoomActivity activity, SceneItem sceneItem, boolean flag) {
        super();
        this.activity = activity;
        this.sceneItem = sceneItem;
        this.flag = flag;
        extraFlag = false;
    }

    /**
     * Always false, because the constructor sets it and nothing else writes it. It is the final
     * argument to placeElement.
     */
    final boolean extraFlag;

    @Override
    public final void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        applyDrawable(resource);
    }

    private void applyDrawable(GlideDrawable resource) {
        if (activity.destroyed) {
            return;
        }
        // The ratio is passed as both scale values, so the element is scaled evenly on both axes.
        activity.placeElement(resource.getCurrent(), activity.getSceneIndex(sceneItem), sceneItem.getxAxis(), sceneItem.getyAxis(),
                sceneItem.getRatio(), sceneItem.getRatio(), sceneItem, flag, extraFlag);
    }
}
