/*
 * Fetches APK and image files into the configured download directory, skipping URLs already in
 * flight and files already on disk whose MD5 matches. enqueueDownload filters by extension,
 * derives a local file name and starts the service; onHandleIntent checks the shared in-flight map
 * and the local file, then hands the URL to ApiClient.download. The callback removes the URL from
 * the map on success, cancel or failure, reports state through one shared local broadcast intent,
 * shows a progress notification for APKs, and launches the installer for a finished APK whose MD5
 * matches or when none was given.
 */
package com.belribex.prettygirls.service;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.ApiClient;
import com.belribex.prettygirls.DownloadCallback;
import com.belribex.prettygirls.FileHasher;
import com.belribex.prettygirls.entity.CommConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 文件下载IntentService
 */

public class DownLoadService extends IntentService {

    /**
     * Created on the first APK download's onStart and kept for the service's life; its builder is
     * reused for every later progress update.
     */
    NotificationManagerCompat notificationHelper;
    NotificationCompat.Builder notificationBuilder;

    /**
     * One intent shared by every broadcast; each send overwrites its download_state extra before
     * sending.
     */
    static Intent broadcastIntent;

    /**
     * Used as a set of URLs (key and value are equal); it is static so enqueueDownload and
     * onHandleIntent share it, and onHandleIntent relies on enqueueDownload having created it.
     */
    static Map<String, String> downloadingUrls;// 存储当前要下载的资源url

    public DownLoadService() {
        super("DownLoadService");
    }

    public static void enqueueDownload(Context context, String downloadUrl, String downloadMd5) {

        if (downloadingUrls == null) {
            downloadingUrls = new HashMap<>();
        }

        // Only URLs ending in .apk (case-sensitive) or in jpg, png, gif, webp or jpeg (any case)
        // are queued; anything else returns silently.
        if (!downloadUrl.endsWith(".apk") && !downloadUrl.toLowerCase().endsWith(".jpg")
                && !downloadUrl.toLowerCase().endsWith(".png") && !downloadUrl.toLowerCase().endsWith(".gif")
                && !downloadUrl.toLowerCase().endsWith(".webp")
                && !downloadUrl.toLowerCase().endsWith(".jpeg")) {
            return;
        }

        String fileName;
        if (TextUtils.isEmpty(downloadMd5)) {
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        } else {
            fileName = downloadMd5 + downloadUrl.substring(downloadUrl.lastIndexOf("."), downloadUrl.length());
        }

        // Entries are added to the map only in onHandleIntent, so a URL enqueued twice before that
        // can start the service twice; onHandleIntent checks the map again.
        if (!downloadingUrls.containsKey(downloadUrl)) {
            if (broadcastIntent == null) {
                broadcastIntent = new Intent("download_action");
            }
            Intent intent = new Intent(context, DownLoadService.class);
            intent.setAction("intentservice.action.download");
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("downloadMd5", downloadMd5);
            intent.putExtra("fileName", fileName);
            intent.putExtra("is_update_apk", false);
            intent.putExtra("adType", 3);
            intent.putExtra("adId", (String) null);
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("intentservice.action.download".equals(action)) {
                final String downloadUrl = intent.getStringExtra("downloadUrl");// 下载链接
                final String downloadMd5 = intent.getStringExtra("downloadMd5");// 下载文件的校验md5
                final String fileName = intent.getStringExtra("fileName");// 本地文件名
                final boolean isUpdateApk = intent.getBooleanExtra("is_update_apk", false);// 是否是更新的apk
                final int adType = intent.getIntExtra("adType", 3);
                final String adId = intent.getStringExtra("adId");

                // A URL already in flight only broadcasts an in-progress state and starts no
                // second download.
                if (downloadingUrls.containsKey(downloadUrl)) {
                    broadcastIntent.putExtra("download_state", "正在下载中...");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                } else {
                    final String downloadDir = CommConfig.getDir();

                    // 文件下载路径
                    File targetFile = new File(downloadDir, fileName);

                    boolean isExists = targetFile.exists();

                    // 判断下载路径是否已存在，若存在直接验证md5，验证成功后apk执行安装
                    if (isExists && !TextUtils.isEmpty(downloadMd5)) {
                        if (downloadUrl.endsWith(".apk")) {
                            String localMd5 = FileHasher.md5(targetFile);
                            if (localMd5.equals(downloadMd5)) {
                                installApk(this, targetFile);
                                return;
                            }
                        } else {
                            String localMd5 = FileHasher.md5(targetFile);
                            if (localMd5.equals(downloadMd5)) {
                                return;
                            }
                        }
                    }

                    // Marked before the request starts so repeats are rejected until a callback
                    // removes the entry.
                    downloadingUrls.put(downloadUrl, downloadUrl);

                    ApiClient.download(downloadUrl, new DownloadCallback(downloadDir, fileName) {
                        // Stays null until onStart runs, so notification calls in the other
                        // callbacks are skipped before then.
                        private String url;

                        @Override
                        public void onSuccess(Object result) {
                            File targetFile = (File) result;
                            downloadingUrls.remove(downloadUrl);
                            if (notificationHelper != null && url != null) {
                                // The id is the URL's hashCode, the same id used when the
                                // notification was posted.
                                notificationHelper.cancel(url.hashCode());
                            }
                            // Only APKs report completion and go on to install; finished images
                            // need no further step.
                            if (targetFile.getName().endsWith(".apk")) {
                                broadcastIntent.putExtra("download_state", "下载完成...");
                                LocalBroadcastManager.getInstance(DownLoadService.this).sendBroadcast(broadcastIntent);
                                // The installer is launched when no MD5 was supplied or the
                                // downloaded file's MD5 equals it; a mismatch leaves the file
                                // unused.
                                if (TextUtils.isEmpty(downloadMd5)
                                        || downloadMd5.equals(FileHasher.md5(targetFile))) {
                                    installApk(DownLoadService.this, targetFile);
                                }
                            }
                        }

                        @Override
                        public void onStart(Request request, int id) {
                            url = downloadUrl;
                            super.onStart(request, id);
                            broadcastIntent.putExtra("download_state", "开始下载...");
                            LocalBroadcastManager.getInstance(DownLoadService.this).sendBroadcast(broadcastIntent);

                            // The notification is built only once, for the first APK download;
                            // images never create one.
                            if (notificationHelper == null && downloadUrl.endsWith(".apk")) {
                                notificationHelper = NotificationManagerCompat.from(DownLoadService.this);
                                NotificationCompat.Builder builder =
                                        new NotificationCompat.Builder(getApplicationContext());
                                builder.setSmallIcon(R.drawable.hx);
                                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.hy));
                                builder.setContentTitle("下载中..");
                                builder.setContentText("......");
                                // 点击后自动取消
                                builder.setAutoCancel(true);
                                notificationBuilder = builder;
                                notificationHelper.notify(downloadUrl.hashCode(), notificationBuilder.build());
                            }
                        }

                        @Override
                        public void onCancel(int id) {
                            super.onCancel(id);
                            downloadingUrls.remove(downloadUrl);
                            if (notificationHelper != null && url != null) {
                                notificationHelper.cancel(url.hashCode());
                            }
                        }

                        @Override
                        public void onProgress(float progress, long totalSize, int id) {
                            super.onProgress(progress, totalSize, id);
                            // progress is a fraction, e.g. 0.4 gives 40 and 0.37 gives 37.
                            int percent = Math.round(progress * 100);

                            // Only multiples of 20 refresh the notification, e.g. 40 does and 37
                            // does not, which limits how often it is reposted.
                            if (notificationBuilder != null && percent % 20 == 0) {
                                // 更新进度条
                                NotificationCompat.Builder builder = notificationBuilder;
                                builder.setContentInfo(String.valueOf(percent) + "%");
                                builder.setProgress(100, percent, false);
                                if (url != null) {
                                    notificationHelper.notify(url.hashCode(), notificationBuilder.build());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception ex) {
                            // Failure only clears state and the notification; no broadcast tells
                            // listeners.
                            downloadingUrls.remove(downloadUrl);
                            if (notificationHelper != null && url != null) {
                                notificationHelper.cancel(url.hashCode());
                            }
                        }
                    });
                }
            }
        }
    }

    public static void installApk(Context context, File file) {
        // An absolute path parses to a URI without a scheme, so the FileProvider branch below is
        // taken for local files.
        Uri uri = Uri.parse(file.getAbsolutePath());
        // 如果参数不含有scheme，添加scheme
        if (uri.getScheme() == null) {
            // A file:// URI leaving the app throws FileUriExposedException from API 24; the
            // app's FileProvider hands the installer a content:// URI it may read.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // A new task is required because the context may be this service rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // When no app can handle the package, the install silently does nothing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {

        }
    }
}
