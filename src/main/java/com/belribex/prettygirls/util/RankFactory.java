/*
 * Flattens the stored categories into one list in which each item carries its category id plus its
 * own id, type, layer index and image. A missing catalogue gives an empty list rather than null.
 */
package com.belribex.prettygirls.util;

import com.belribex.prettygirls.DressDataStore;
import com.belribex.prettygirls.entity.DressUpInfo;
import com.belribex.prettygirls.model.RankData;

import java.util.ArrayList;
import java.util.List;

/** Builds the game rooms' flat dress-up catalogue from the catalogue the editor stored. */
public final class RankFactory {
    private RankFactory() {
    }

    public static List<RankData.RankItem> create() {
        List<RankData.RankItem> items = new ArrayList<>();
        List<DressUpInfo.DataBean> categories = DressDataStore.getDressUpList();
        if (categories == null) {
            return items;
        }
        for (DressUpInfo.DataBean category : categories) {
            // Null categories and categories without items are skipped, and the walk goes on.
            if (category == null || category.getDressupList() == null) {
                continue;
            }
            for (DressUpInfo.DataBean.DressupListBean item : category.getDressupList()) {
                items.add(new RankData.RankItem(category.getCategoryId(), item.getDressupId(), item.getType(),
                        item.getLayerIndex(), item.getImage()));
            }
        }
        return items;
    }
}
