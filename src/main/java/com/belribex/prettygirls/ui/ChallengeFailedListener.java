/*
 * Answers the challenge dialog for the main editor: confirming hands a result back and leaves the
 * screen, and a shop request opens the material shop on the given category and package.
 */
package com.belribex.prettygirls.ui;

import android.content.Intent;

import com.belribex.prettygirls.ChallengeDialog;

final class ChallengeFailedListener implements ChallengeDialog.OnChallengeListener {
    final MainActivity activity;

    ChallengeFailedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChallengeConfirmed() {
        Intent result = new Intent();
        result.putExtra("challengeRefresh", true);
        // Result code 136 with the challengeRefresh flag is set before leaving, so it is the
        // result the caller receives.
        activity.setResult(136, result);
        activity.onBackPressed();
    }

    @Override
    public final void onShopRequested(String categoryId, String packageId) {
        MatterShopActivity.startWithIds(activity, "main", categoryId, packageId);
    }
}
