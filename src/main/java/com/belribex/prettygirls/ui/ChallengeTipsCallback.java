/*
 * Handles the challenge-tips reply for the main editor and chooses which of two buttons shows. A
 * reply with at least one tip stores the list in the activity, where the coin listener later
 * unlocks entries, and shows the tips button. A null parse, an empty or null tip list, or a failed
 * request all fall back to the material shop button. That fallback is written out with the same
 * steps in three places, so a change to it must be made in each.
 */
package com.belribex.prettygirls.ui;

import android.text.TextUtils;
import android.view.View;

import com.cameras.prettygirls.R;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belribex.prettygirls.ResponseCallback;
import com.belribex.prettygirls.entity.ChallengeTipsResult;

final class ChallengeTipsCallback extends ResponseCallback {
    final MainActivity activity;

    ChallengeTipsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object response) {
        String result = (String) response;
        // Gson returns null for an empty body, and malformed JSON throws from this call.
        ChallengeTipsResult tipsResult = new Gson().fromJson(result, ChallengeTipsResult.class);
        if (tipsResult == null) {
            // Fallback: the shop button shows the challenge's tip image if one was given, else a
            // fixed drawable. It is visible only when a category id or a package id exists to open
            // the shop with.
            activity.challengeTipsButton.setVisibility(View.GONE);
            if (TextUtils.isEmpty(activity.challengeTipImage)) {
                activity.matterShopButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.fp));
            } else {
                Glide.with(activity).load(activity.challengeTipImage).centerCrop().into(activity.matterShopButton);
            }
            if (!TextUtils.isEmpty(activity.challengeCategoryId) || !TextUtils.isEmpty(activity.challengePackageId)) {
                activity.matterShopButton.setVisibility(View.VISIBLE);
            } else {
                activity.matterShopButton.setVisibility(View.GONE);
            }
            return;
        }
        // Stored even when it is empty, so every parsed reply overwrites challengeTips.
        activity.challengeTips = tipsResult.getData();
        if (activity.challengeTips == null || activity.challengeTips.size() == 0) {
            activity.challengeTipsButton.setVisibility(View.GONE);
            if (TextUtils.isEmpty(activity.challengeTipImage)) {
                activity.matterShopButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.fp));
            } else {
                Glide.with(activity).load(activity.challengeTipImage).centerCrop().into(activity.matterShopButton);
            }
            if (!TextUtils.isEmpty(activity.challengeCategoryId) || !TextUtils.isEmpty(activity.challengePackageId)) {
                activity.matterShopButton.setVisibility(View.VISIBLE);
            } else {
                activity.matterShopButton.setVisibility(View.GONE);
            }
            return;
        }
        // With tips available the two buttons swap: the shop button hides and the tips button
        // shows a fixed image.
        activity.matterShopButton.setVisibility(View.GONE);
        activity.challengeTipsButton.setVisibility(View.VISIBLE);
        Glide.with(activity).load(R.drawable.fq).fitCenter().into(activity.challengeTipsButton);
    }

    @Override
    public final void onFailure(Exception exception) {
        // Same fallback as a null parse: no tips button, and a shop button only when there is an
        // id to shop for.
        activity.challengeTipsButton.setVisibility(View.GONE);
        if (TextUtils.isEmpty(activity.challengeTipImage)) {
            activity.matterShopButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.fp));
        } else {
            Glide.with(activity).load(activity.challengeTipImage).centerCrop().into(activity.matterShopButton);
        }
        if (!TextUtils.isEmpty(activity.challengeCategoryId) || !TextUtils.isEmpty(activity.challengePackageId)) {
            activity.matterShopButton.setVisibility(View.VISIBLE);
        } else {
            activity.matterShopButton.setVisibility(View.GONE);
        }
    }
}
