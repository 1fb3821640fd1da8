/*
 * Tracks visibility in isShown, which is set from isHidden when the fragment starts and updated on
 * every hide or show. The other methods forward to the Fragment's added state, activity and
 * context.
 */
package com.belribex.prettygirls;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A panel fragment that knows whether it is shown.
 */
public class PageFragment extends Fragment {
    public boolean isShown;

    @Override
    public void onStart() {
        super.onStart();
        isShown = !isHidden();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isShown = !hidden;
    }

    public boolean isActive() {
        return isAdded();
    }

    public Activity hostActivity() {
        return getActivity();
    }

    public Context hostContext() {
        return getContext();
    }
}
