package com.belribex.prettygirls;

/**
 * Answer of a DownloadManager file download: onSuccess gets the saved File, on the main thread.
 */
public abstract class DownloadCallback extends ResponseCallback {
    /**
     * The file is written here under fileName; an existing file of that name is overwritten.
     */
    public final String destDir;
    public final String fileName;

    public DownloadCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    /**
     * Part of the file has arrived: the fraction done, the total length and the request id.
     */
    public void onProgress(float progress, long total, int id) {
    }
}
