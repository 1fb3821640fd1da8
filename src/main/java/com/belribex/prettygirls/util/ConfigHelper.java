package com.belribex.prettygirls.util;

import android.content.Context;

/**
 * TEMP (the profile group's class): the server-config flags the room centre reads.
 */
public final class ConfigHelper {
    private ConfigHelper() {
    }

    public static void init(Context context) {
    }

    /** Whether the "find challenge" links show. */
    public static boolean isFindChallengeEnabled() {
        return true;
    }
}
