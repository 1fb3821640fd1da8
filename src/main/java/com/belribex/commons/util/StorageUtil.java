package com.belribex.commons.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public final class StorageUtil {
    private StorageUtil() {
    }

    /**
     * The app's own file folder (downloads, shared images); made when missing.
     */
    public static String getAppDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null)
                : context.getFilesDir(), "dress_files");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The folder saved pictures go to; made when missing.
     */
    public static String getPictureDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
