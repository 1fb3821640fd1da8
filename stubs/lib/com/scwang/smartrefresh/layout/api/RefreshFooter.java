// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which no registry this build uses serves.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** The view shown below the content while more of it loads. */
public interface RefreshFooter {
    View getView();

    /** The content is pulled up by offset px at its end. */
    void onPulling(float percent, int offset, int footerHeight, int extendHeight);

    /** The load started (the listener is being called). */
    void onStartAnimator(RefreshLayout layout, int footerHeight, int extendHeight);

    /** The load finished; the answer is how long (ms) the finished state stays shown. */
    int onFinish(RefreshLayout layout, boolean success);

    /** Whether everything is loaded (no more to load); answers whether the footer shows it. */
    boolean setLoadmoreFinished(boolean finished);
}
