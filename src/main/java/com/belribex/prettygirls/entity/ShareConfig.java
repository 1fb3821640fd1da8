package com.belribex.prettygirls.entity;

import com.belribex.prettygirls.PrettyGirlsApplication;
import com.cameras.prettygirls.R;

/**
 * The link every share sends: the app's page.
 */
public final class ShareConfig {
    /**
     * Read once, when the class is first used. PrettyGirlsApplication.instance must be set by
     * then.
     */
    public static String shareUrl = PrettyGirlsApplication.instance.getString(R.string.d3);

    private ShareConfig() {
    }
}
