package com.belribex.prettygirls.room;

import com.bumptech.glide.g.b.h;
import com.belribex.prettygirls.room.b.ElementPlacement;
import com.belribex.prettygirls.room.b.SceneItem;

final class EditRoomActivity$18 extends h {
    final EditRoomActivity activity;
    final ElementPlacement placement;

    final boolean flag;

    EditRoomActivity$18(EditRoomActivity activity, SceneItem sceneItem, ElementPlacement placement) {
        super();
        this.activity = activity;
        this.sceneItem = sceneItem;
        this.placement = placement;
        flag = false;
    }

    final SceneItem sceneItem;

    @Override
    public final void ʻ(Object resource, com.bumptech.glide.g.a.c_2 animation) {
        applyDrawable((com.bumptech.glide.load.resource.a.b_2) resource);
    }

    private void applyDrawable(com.bumptech.glide.load.resource.a.b_2 resource) {
        // The activity may be destroyed before the image load finishes; placing onto it then would
        // touch a torn-down view tree, so the result is dropped.
        if (activity.destroyed) {
            return;
        }
        // The scene index is looked up at load time, not captured earlier, so a scene removed
        // while loading is skipped via the -1 result.
        int index = activity.findSceneIndex(sceneItem.getSceneId());
        if (index != -1) {
            // The same ratio is passed twice, so the drawable is scaled uniformly on both axes.
            activity.placeScene(resource.getCurrent(), placement.getxAxis(), placement.getyAxis(), placement.getRatio(), placement.getRatio(), index, sceneItem, flag);
        }
    }
}
