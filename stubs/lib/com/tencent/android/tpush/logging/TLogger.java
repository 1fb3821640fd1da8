// Stand-in for Tencent XG push's logger, which no Maven registry serves: only what this app calls.
package com.tencent.android.tpush.logging;

import android.util.Log;

/** XG's logger: info lines go to the Android log. */
public class TLogger {
    private TLogger() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
