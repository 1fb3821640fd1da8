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
     * The app's own file folder (downloads such as the APK); made when missing, with the
     * sub-folders its callers write into: dress_files (the picture handed to the community) and
     * room (the room editor's preview, canvas and drafts).
     */
    public static String getAppDir(Context context) {
        // External app storage when it is available, otherwise the internal files folder.
        File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null)
                : context.getFilesDir();
        // Existing folders are kept, and mkdirs' result is ignored.
        new File(dir, "dress_files").mkdirs();
        new File(dir, "room").mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The folder saved pictures go to; made when missing.
     */
    public static String getPictureDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // No external pictures folder (storage unavailable): fall back to internal storage.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
