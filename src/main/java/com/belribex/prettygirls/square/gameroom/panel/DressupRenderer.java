/*
 * Applies a list of dressup ids to a room's doll and background by looking each id up in the
 * catalogue. An item of type "1" is loaded into the background view; any other type is set on the
 * doll by its category.
 */
package com.belribex.prettygirls.square.gameroom.panel;

import android.widget.ImageView;

import com.belribex.prettygirls.model.RankData;
import com.belribex.prettygirls.widget.LDImageView;
import com.bumptech.glide.Glide;

import java.util.List;

/** Draws an outfit (dressup ids) on a room's doll; a background item (type "1") goes to the background view. */
public final class DressupRenderer {
    private DressupRenderer() {
    }

    public static void render(LDImageView doll, ImageView background, List<RankData.RankItem> catalogue,
                              List<String> dressupIds, int screenWidth, int screenHeight) {
        // A null id list or catalogue draws nothing.
        if (dressupIds == null || catalogue == null) {
            return;
        }
        for (String id : dressupIds) {
            // A linear search per id; an id with no catalogue match is skipped.
            for (RankData.RankItem item : catalogue) {
                if (!item.dressupId.equals(id)) {
                    continue;
                }
                if ("1".equals(item.type)) {
                    // Loaded at the screen size and center-cropped to fill the background.
                    Glide.with(background.getContext()).load(item.image).override(screenWidth, screenHeight)
                            .centerCrop().into(background);
                } else {
                    doll.setDressupById(item.categoryId, item.dressupId);
                }
                // Only the first catalogue item with this id is used.
                break;
            }
        }
    }
}
