package com.belribex.prettygirls.room;

import com.bumptech.glide.g.b.h;
import com.belribex.prettygirls.room.b.SceneItem;

final class EditRoomActivity$21 extends h {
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

    final boolean extraFlag;

    @Override
    public final void ʻ(Object resource, com.bumptech.glide.g.a.c_2 animation) {
        applyDrawable((com.bumptech.glide.load.resource.a.b_2) resource);
    }

    private void applyDrawable(com.bumptech.glide.load.resource.a.b_2 resource) {
        // Image loads complete asynchronously; a late result after the activity is destroyed is
        // ignored.
        if (activity.destroyed) {
            return;
        }
        // Position and scale come from the item itself, and one ratio is used for both axes so the
        // aspect is kept.
        activity.placeElement(resource.getCurrent(), activity.getSceneIndex(sceneItem), sceneItem.getxAxis(), sceneItem.getyAxis(),
                sceneItem.getRatio(), sceneItem.getRatio(), sceneItem, flag, extraFlag);
    }
}
