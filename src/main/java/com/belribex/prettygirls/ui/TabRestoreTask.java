/*
 * Picks the category the main editor opens on once the catalog is loaded. A navigation entry uses
 * dressDataJson as the category id, exactly one saved item opens its category and selects it, and
 * anything else opens the first category. Unlike the runnable posted by the catalog callback, it
 * has no intent_back case and fills no fragments.
 */
package com.belribex.prettygirls.ui;

import com.belribex.prettygirls.DressupFragment;

final class TabRestoreTask implements Runnable {

    final MainActivity activity;

    TabRestoreTask(MainActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // An empty catalog leaves currentCategoryId and the scroll position untouched.
        if (activity.dressUpDataList.size() > 0) {
            if ("navigation".equals(activity.entryFrom)) {
                activity.currentCategoryId = activity.dressDataJson;
                activity.scrollToCategory(activity.currentCategoryId);
            } else if (activity.savedClothesList != null && activity.savedClothesList.size() == 1) {
                activity.currentCategoryId = activity.savedClothesList.get(0).getCategoryId();
                activity.scrollToCategory(activity.currentCategoryId);
                String dressupTag = MainActivity.dressupTag(activity.savedClothesList.get(0).getCategoryId());
                DressupFragment dressupFragment = (DressupFragment) activity.findFragment(dressupTag);
                // If the fragment doesn't exist yet, the category is still scrolled to but nothing
                // is selected.
                if (dressupFragment != null) {
                    dressupFragment.selectDressup(activity.savedClothesList.get(0).getDressupId());
                }
            } else {
                activity.currentCategoryId = activity.dressUpDataList.get(0).getCategoryId();
                activity.scrollToCategory(activity.currentCategoryId);
            }
        }
    }
}
