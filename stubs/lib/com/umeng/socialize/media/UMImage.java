// Stand-in for the Umeng SDK, which no Maven registry serves: only what this app calls.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/** A share thumbnail, or a saved picture to share. Nothing is loaded. */
public class UMImage {
    public UMImage(Context context) {
    }

    /**
     * The file is ignored here.
     */
    public UMImage(Context context, File file) {
    }
}
