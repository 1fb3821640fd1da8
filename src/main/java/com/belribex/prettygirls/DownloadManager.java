/*
 * A singleton that shares one OkHttpClient and one main-thread Handler. download(url) returns a
 * Task, and prepare() must run before enqueue because prepare builds the Request. enqueue calls
 * onStart on the caller's thread and then runs the call on OkHttp's thread. There save streams the
 * body into destDir/fileName and posts progress; the File or the error is then posted to the main
 * thread.
 */
package com.belribex.prettygirls;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files into the folder and name a DownloadCallback gives.
 */
public final class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public Task download(String url) {
        return new Task(url);
    }

    public final class Task {
        private final String url;
        private Request request;

        Task(String url) {
            this.url = url;
        }

        public Task prepare() {
            request = new Request.Builder().url(url).build();
            return this;
        }

        /**
         * Requires prepare() to have run first, because request is still null until then.
         */
        public void enqueue(final DownloadCallback callback) {
            callback.onStart(request, 0);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // A non-2xx status becomes an IOException, so it follows the same failure
                        // path as a network error.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final File file = save(response, callback);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(file);
                            }
                        });
                    } catch (IOException e) {
                        // The error is routed through onFailure so the callback still hears it on
                        // the main thread; a file that save had partly written is left on disk.
                        onFailure(call, e);
                    } finally {
                        // The response is closed on both the success and the failure path, which
                        // also closes the body stream that save reads from.
                        response.close();
                    }
                }
            });
        }
    }

    private File save(Response response, final DownloadCallback callback) throws IOException {
        File dir = new File(callback.destDir);
        // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
        // throws and the download fails through onFailure.
        dir.mkdirs();
        File file = new File(dir, callback.fileName);
        // contentLength is -1 when the server sends no length, and progress then stays at 0.
        final long total = response.body().contentLength();
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // For example, 4096 of 16384 bytes gives 0.25.
                final float progress = total > 0 ? (float) done / total : 0f;
                // One progress message is posted for each buffer read, and each carries its own
                // captured progress value.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(progress, total, 0);
                    }
                });
            }
        } finally {
            out.close();
        }
        return file;
    }
}
