package com.belribex.prettygirls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Tells the media store about a saved picture so the gallery shows it.
 */
public final class GalleryUtils {
    private GalleryUtils() {
    }

    public static void notifyMediaScan(Context context, String path) {
        // A null path sends nothing; a non-null one is scanned as a file URI.
        if (path != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }
}
