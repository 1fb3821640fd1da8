package com.belribex.prettygirls;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

/**
 * Queues files with the system DownloadManager into the app's Downloads folder and reads their state.
 */
public class DownloadHelper {
    /**
     * A queued download; status is a DownloadManager.STATUS_* value (8 = successful).
     */
    public static class DownloadInfo {
        public long id;
        public int status;
        public String mediaType;
    }

    private final Context context;
    private final DownloadManager manager;

    public DownloadHelper(Context context) {
        this.context = context;
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Queues url; title names the notification and fileName the file (both default to the URL's
     * last path segment). Returns the download id.
     */
    public long enqueue(String url, String title, String fileName) {
        Uri uri = Uri.parse(url);
        // With no fileName and a URL that has no path segment, name is null.
        String name = !TextUtils.isEmpty(fileName) ? fileName : uri.getLastPathSegment();
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(!TextUtils.isEmpty(title) ? title : name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The app's own external files folder needs no storage permission from API 19 on, and its
        // files go when the app is uninstalled.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        if (name != null && name.endsWith(".apk")) {
            // Only files named .apk get the package-archive type, so the system can offer to
            // install them.
            request.setMimeType("application/vnd.android.package-archive");
        }
        return manager.enqueue(request);
    }

    /**
     * The download's state, or null when the id is unknown.
     */
    public DownloadInfo query(long id) {
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return null;
        }
        try {
            // An id the manager doesn't know gives an empty cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            DownloadInfo info = new DownloadInfo();
            info.id = id;
            info.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int mediaTypeColumn = cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
            // A missing media-type column gives null rather than an error.
            info.mediaType = mediaTypeColumn >= 0 ? cursor.getString(mediaTypeColumn) : null;
            return info;
        } finally {
            // The cursor is closed on every path, including the early null return.
            cursor.close();
        }
    }

    /**
     * The content URI of a finished download, or null.
     */
    public Uri getUri(long id) {
        return manager.getUriForDownloadedFile(id);
    }
}
