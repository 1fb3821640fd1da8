/*
 * Takes the dress-up catalog reply for the main editor and rebuilds its category tabs from it. The
 * parsed list is saved to DressDataStore and kept in dressUpDataList, then the tabs and their
 * new-item dots are reset. A delayed runnable then picks the category to scroll to and fills each
 * category's fragment. Restoring saved clothes and the style-text request happen straight after
 * posting, so they run before that runnable does.
 */
package com.belribex.prettygirls.ui;

import com.belribex.prettygirls.DressDataStore;
import com.belribex.prettygirls.DressupFragment;
import com.belribex.prettygirls.DressupTab;
import com.belribex.prettygirls.ResponseCallback;
import com.google.gson.Gson;
import com.belribex.prettygirls.entity.DressUpInfo;

final class DressupCallback extends ResponseCallback {
    final MainActivity activity;

    DressupCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object response) {
        String result = (String) response;
        DressUpInfo info;
        try {
            // Malformed JSON is rethrown with the raw body in the message, before the loading
            // indicator is hidden.
            info = new Gson().fromJson(result, DressUpInfo.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("Illegal JSON: " + result);
        }
        activity.hideLoading();
        // A null parse, such as from an empty body, stops here and leaves the old list and tabs in
        // place.
        if (info == null) {
            return;
        }
        DressDataStore.saveDressUpList(info.getData());
        activity.dressUpDataList = info.getData();
        // Tabs are cleared and rebuilt, so a repeated reply doesn't duplicate them. Each tab keeps
        // i, its index in the full data list, which differs from its tab position once a category
        // "1" entry is skipped; with that entry at index 0, the first tab holds index 1.
        if (activity.tabItems != null && activity.tabItems.size() > 0) {
            activity.tabItems.clear();
        }
        // category "1" gets no tab
        for (int i = 0; i < activity.dressUpDataList.size(); i++) {
            if (!"1".equals(activity.dressUpDataList.get(i).getCategoryId())) {
                DressupTab tabItem = new DressupTab("", activity.dressUpDataList.get(i).getIconUnselected(), activity.dressUpDataList.get(i).getIconSelected(), activity.dressUpDataList.get(i).getCategoryId(), 0, i);
                activity.tabItems.add(tabItem);
            }
        }
        activity.categoryTabLayout.setTabs(activity.tabItems);
        // Dots use data-list indices from 1 on, so the first entry's isNew flag is never read.
        for (int i = 1; i < activity.dressUpDataList.size(); i++) {
            if ("1".equals(activity.dressUpDataList.get(i).getIsNew())) {
                activity.categoryTabLayout.showDot(i);
            }
        }
        // Delayed 200 ms so the tab fragments have a chance to exist before categories are
        // scrolled and filled. Unlike the other runnable, an "intent_back" entry keeps the current
        // category instead of choosing a new one.
        activity.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With an empty catalog the runnable does nothing, not even fill fragments.
                if (activity.dressUpDataList.size() <= 0) {
                    return;
                }
                // A navigation entry uses dressDataJson as the category id to open on.
                if ("navigation".equals(activity.entryFrom)) {
                    activity.currentCategoryId = activity.dressDataJson;
                    activity.scrollToCategory(activity.currentCategoryId);
                } else {
                    if (!"intent_back".equals(activity.entryFrom)) {
                        // Exactly one saved item opens its category and selects that item in its
                        // fragment; zero or several saved items fall back to the first category.
                        if (activity.savedClothesList == null || activity.savedClothesList.size() != 1) {
                            activity.currentCategoryId = activity.dressUpDataList.get(0).getCategoryId();
                            activity.scrollToCategory(activity.currentCategoryId);
                        } else {
                            activity.currentCategoryId = activity.savedClothesList.get(0).getCategoryId();
                            activity.scrollToCategory(activity.currentCategoryId);
                            DressupFragment frag = activity.findFragment(MainActivity.dressupTag(activity.savedClothesList.get(0).getCategoryId()));
                            if (frag != null) {
                                frag.selectDressup(activity.savedClothesList.get(0).getDressupId());
                            }
                        }
                    } else {
                        activity.scrollToCategory(activity.currentCategoryId);
                    }
                }
                // Each category fragment that already exists gets its list, and a fragment not
                // found here gets nothing from this pass.
                for (int i = 0; i < activity.dressUpDataList.size(); i++) {
                    DressupFragment frag = activity.findFragment(MainActivity.dressupTag(activity.dressUpDataList.get(i).getCategoryId()));
                    if (frag != null) {
                        frag.setDressupList(activity.dressUpDataList.get(i).getDressupList());
                    }
                }
                // Finally reselects the outfit returned by the model view's
                // getLastSaveBeanDefault.
                activity.selectDressups(activity.modelImageView.getLastSaveBeanDefault());
            }
        }, 200L);
        // One-shot flag: it is cleared before applying, so the saved clothes are applied once.
        if (activity.isFromSavedDress) {
            activity.isFromSavedDress = false;
            activity.applySavedClothes();
        }
        activity.fetchStyleText();
    }

    @Override
    public final void onFailure(Exception exception) {
        // A failed request only hides the loading indicator, and the tabs stay as they were.
        activity.hideLoading();
    }
}
