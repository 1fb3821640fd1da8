/*
 * Finishes one clothes download for the main editor. The captured bean, position, temp file,
 * target file, category and image path tie the reply back to the item that started it. Every
 * outcome first checks that the activity is alive, then drops the item's image URL from
 * requestedImageUrls so it can be requested again. Only a successful rename of the temp file hands
 * the item to onClothesDownloaded; every other outcome deletes the temp file and just marks the
 * position.
 */
package com.belribex.prettygirls.ui;

import android.widget.Toast;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.entity.DressUpInfo;

import java.io.File;

final class DownloadCallback extends com.belribex.prettygirls.DownloadCallback {
    final MainActivity activity;
    final DressUpInfo.DataBean.DressupListBean bean;
    final int position;
    final File tempFile;
    final File targetFile;
    final String categoryId;
    final String imagePath;

    DownloadCallback(MainActivity activity, String destDir, String fileName,
                   DressUpInfo.DataBean.DressupListBean bean, int position,
                   File tempFile, File targetFile, String categoryId, String imagePath) {
        super(destDir, fileName);
        this.activity = activity;
        this.bean = bean;
        this.position = position;
        this.tempFile = tempFile;
        this.targetFile = targetFile;
        this.categoryId = categoryId;
        this.imagePath = imagePath;
    }

    @Override
    public final void onSuccess(Object response) {
        File result = (File) response;
        if (!activity.isDestroyed) {
            // A null file counts as a failed download: the temp file is deleted, the position is
            // marked, and a short toast is shown.
            if (result == null) {
                activity.requestedImageUrls.remove(bean.getImage());
                tempFile.delete();
                activity.markClothesDownloaded(position);
                Toast.makeText(activity, activity.getResources().getString(R.string.ci), Toast.LENGTH_SHORT).show();
            } else {
                activity.requestedImageUrls.remove(bean.getImage());
                // The download lands in tempFile first, so the target path only receives the file
                // once this rename succeeds.
                if (tempFile.renameTo(targetFile)) {
                    activity.onClothesDownloaded(position, categoryId, imagePath, bean);
                } else {
                    tempFile.delete();
                    activity.markClothesDownloaded(position);
                }
            }
        }
    }

    @Override
    public final void onFailure(Exception e) {
        // An error shows no toast, unlike a null result.
        if (!activity.isDestroyed) {
            activity.requestedImageUrls.remove(bean.getImage());
            activity.markClothesDownloaded(position);
            tempFile.delete();
        }
    }
}
