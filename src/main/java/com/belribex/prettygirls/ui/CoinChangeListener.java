/*
 * Keeps the main editor's challenge coin state in step with the tips fragment: spending unlocks a
 * tip and adds up the cost, and a reset returns the challenge's fish count to the shared
 * CoinBalance before props are fetched again.
 */
package com.belribex.prettygirls.ui;

import com.belribex.prettygirls.ChallengeTipsFragment;
import com.belribex.prettygirls.CoinBalance;

final class CoinChangeListener implements ChallengeTipsFragment.OnCoinChangedListener {
    final MainActivity activity;

    CoinChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCoinsAdded(int index, int cost) {
        // index points into challengeTips; out-of-range values unlock nothing.
        if (activity.challengeTips != null
                && (activity.challengeTips.size() - 1) >= index) {
            activity.challengeTips.get(index).setIsUnlock("1");
        }
        // propsNum mirrors the shared balance as text, and challengeFishCost sums every cost; for
        // example, costs of 2 and then 3 add 5.
        activity.propsNum = String.valueOf(CoinBalance.balance);
        activity.challengeFishCost = activity.challengeFishCost + cost;
    }

    @Override
    public final void onCoinsReset() {
        // Adds challengeFishCount back to the process-wide balance, then updates the coin text
        // only if the tips fragment is on screen.
        CoinBalance.balance = CoinBalance.balance
                + activity.challengeFishCount;
        if (activity.challengeTipsFragment != null && MainActivity.isFragmentShown(activity.challengeTipsFragment)) {
            activity.challengeTipsFragment.setCoinText(String.valueOf(CoinBalance.balance));
        }
        activity.fetchFishProps(true);
    }
}
