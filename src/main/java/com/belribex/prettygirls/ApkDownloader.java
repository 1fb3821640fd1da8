/*
 * Registers, once per construction, an application-wide receiver for the system download-complete
 * broadcast. For each finished download it asks downloadHelper for that row's status and media
 * type, and only a successful APK gets a content URI and an install intent. The helper is public
 * so the app queues files through the same helper whose ids the receiver later looks up.
 */
package com.belribex.prettygirls;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Downloads APKs with the system DownloadManager and opens the installer when one has finished.
 */
public class ApkDownloader {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    public final DownloadHelper downloadHelper;

    public ApkDownloader(Application application) {
        downloadHelper = new DownloadHelper(application);
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadHelper.DownloadInfo info = downloadHelper.query(id);
                // Any other status or media type, or an unknown id (query returns null), ends here
                // without opening anything.
                Uri uri = info != null && info.status == DownloadManager.STATUS_SUCCESSFUL
                        && APK_TYPE.equals(info.mediaType) ? downloadHelper.getUri(id) : null;
                if (uri == null) {
                    return;
                }
                // NEW_TASK is required because this context is a receiver's, not an activity's;
                // the read grant lets the installer open the content URI.
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, APK_TYPE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Without an activity that handles the intent, startActivity would throw, so the
                // install step is skipped instead.
                if (install.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(install);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
