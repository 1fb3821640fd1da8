package com.belribex.prettygirls.ui;

import android.content.Intent;

import com.belribex.prettygirls.ChallengeDialog;

/**
 * Reacts to the challenge dialog: confirmation closes this screen with a refresh flag, a shop
 * request opens the shop.
 */
final class MainActivity$ChallengeSubmitCallback$1 implements ChallengeDialog.OnChallengeListener {
    final MainActivity.ChallengeSubmitCallback callback;

    MainActivity$ChallengeSubmitCallback$1(MainActivity.ChallengeSubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onChallengeConfirmed() {
        Intent result = new Intent();
        result.putExtra("challengeRefresh", true);
        // Result code 136 with "challengeRefresh" tells the caller to refresh; set before
        // onBackPressed so it is delivered.
        callback.activity.setResult(136, result);
        callback.activity.onBackPressed();
    }

    @Override
    public final void onShopRequested(String string1, String string2) {
        // "main" marks the shop as opened from this screen.
        MatterShopActivity.startWithIds(callback.activity, "main", string1, string2);
    }
}
