/*
 * Runs HTTP exchanges on a shared thread pool and posts each result to the main thread. execute
 * hands the request to a worker, which calls send and then posts onSuccess or onFailure to the
 * main looper. send writes an optional form body, reads the whole response as UTF-8 text and keeps
 * the status code. encode builds the form text used both as a request body and as a query string.
 * Connect and read each time out after 15 seconds.
 */
package com.belribex.prettygirls;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The raw HTTP layer: sends a request on a background thread and answers on the main thread.
 */
public final class HttpCore {
    private static final int TIMEOUT_MS = 15000;
    /**
     * A cached pool reuses idle threads and starts new ones without limit, so concurrent requests
     * never wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Callback {
        void onSuccess(int code, Object response);

        void onFailure(IOException e);
    }

    private HttpCore() {
    }

    /**
     * Any HTTP answer goes to onSuccess with its status code and body; only a failed exchange
     * goes to onFailure.
     */
    static void execute(final String method, final String url, final Map<String, String> headers,
                        final String body, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Posting through a main-looper Handler makes both callbacks run on the UI thread.
                final Handler main = new Handler(Looper.getMainLooper());
                try {
                    // The one-element array lets send hand back the status code next to the body
                    // and is effectively final for the posted Runnable.
                    final int[] code = new int[1];
                    final String response = send(method, url, headers, body, code);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(code[0], response);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    private static String send(String method, String url, Map<String, String> headers, String body,
                               int[] code) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A body turns the request into a form upload; this Content-Type is set after the
            // caller's headers and replaces any Content-Type given there.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            code[0] = connection.getResponseCode();
            // From 400 up the body is in the error stream, which can be null; then the response is
            // "".
            InputStream in = code[0] >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // In finally, so the connection is released on failure too.
            connection.disconnect();
        }
    }

    /**
     * Form-encodes the parameters: a=1&b=2.
     */
    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's iteration order; a null value yields "key=". {a:"1", b:null,
            // c:"x y"} gives "a=1&b=&c=x+y".
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                if (param.getValue() != null) {
                    sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
