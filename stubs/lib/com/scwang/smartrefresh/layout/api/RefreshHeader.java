// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which no registry this build uses serves.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** The view shown above the content while it is pulled down and refreshed. */
public interface RefreshHeader {
    View getView();

    /** The content is pulled by offset px; percent is offset / headerHeight (1 = far enough to refresh). */
    void onPulling(float percent, int offset, int headerHeight, int extendHeight);

    /** The refresh started (the listener is being called). */
    void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight);

    /** The refresh finished; the answer is how long (ms) the finished state stays shown. */
    int onFinish(RefreshLayout layout, boolean success);
}
