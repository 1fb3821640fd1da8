package com.belribex.prettygirls;

import android.content.Context;

/** The material shop's banner request; the shop builds its signed parameters itself. */
public class AdBannerRequest {
    public final Context context;

    public AdBannerRequest(Context context) {
        // Only the context is held, exactly as passed in.
        this.context = context;
    }
}
