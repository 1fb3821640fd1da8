package com.belribex.prettygirls.ui;

import com.belribex.prettygirls.DressupFragment;
import com.belribex.prettygirls.entity.ClothesDressupInfo;
import com.belribex.prettygirls.entity.DressUpInfo;

/**
 * Posted after the dress-up data loads; unlike the other runnable, an "intent_back" entry keeps
 * the current category instead of choosing a new one.
 */
final class DressupCallback$1 implements Runnable {
    final DressupCallback owner;

    DressupCallback$1(DressupCallback owner) {
        this.owner = owner;
    }

    public final void run() {
        // With no categories loaded, nothing is selected, filled or restored, and selectDressups
        // is skipped too.
        if (owner.activity.dressUpDataList.size() <= 0) {
            return;
        }
        if ("navigation".equals(owner.activity.entryFrom)) {
            // On a "navigation" entry, dressDataJson is used as the category id.
            owner.activity.currentCategoryId = owner.activity.dressDataJson;
            owner.activity.scrollToCategory(owner.activity.currentCategoryId);
        } else {
            if (!"intent_back".equals(owner.activity.entryFrom)) {
                // Only a saved list with exactly one entry restores that entry's category and
                // item. Null, empty or longer lists fall back to the first loaded category.
                if (owner.activity.savedClothesList == null || owner.activity.savedClothesList.size() != 1) {
                    owner.activity.currentCategoryId = ((DressUpInfo.DataBean) owner.activity.dressUpDataList.get(0)).getCategoryId();
                    owner.activity.scrollToCategory(owner.activity.currentCategoryId);
                } else {
                    owner.activity.currentCategoryId = ((ClothesDressupInfo.ClothesDressupJsonDataInfo) owner.activity.savedClothesList.get(0)).getCategoryId();
                    owner.activity.scrollToCategory(owner.activity.currentCategoryId);
                    DressupFragment frag = (DressupFragment) owner.activity.findFragment(MainActivity.dressupTag(((ClothesDressupInfo.ClothesDressupJsonDataInfo) owner.activity.savedClothesList.get(0)).getCategoryId()));
                    // The fragment may not exist yet; then the category is scrolled to but no item
                    // is selected.
                    if (frag != null) {
                        frag.selectDressup(((ClothesDressupInfo.ClothesDressupJsonDataInfo) owner.activity.savedClothesList.get(0)).getDressupId());
                    }
                }
            } else {
                // Returning via "intent_back" reuses the category already stored, so the user
                // lands where they left.
                owner.activity.scrollToCategory(owner.activity.currentCategoryId);
            }
        }
        // Pushes each category's items into its fragment, skipping fragments not yet created, so
        // those fragments show nothing from this load.
        for (int i = 0; i < owner.activity.dressUpDataList.size(); i++) {
            // The list is untyped, so every element is cast to DressUpInfo.DataBean. An element of
            // another type throws here.
            DressupFragment frag = (DressupFragment) owner.activity.findFragment(MainActivity.dressupTag(((DressUpInfo.DataBean) owner.activity.dressUpDataList.get(i)).getCategoryId()));
            if (frag != null) {
                frag.setDressupList(((DressUpInfo.DataBean) owner.activity.dressUpDataList.get(i)).getDressupList());
            }
        }
        // Runs last so the saved look is applied after every fragment has its list.
        owner.activity.selectDressups(owner.activity.modelImageView.getLastSaveBeanDefault());
    }
}
