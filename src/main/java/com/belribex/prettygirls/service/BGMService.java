/*
 * Plays a looping background track from a raw resource for as long as the service lives, and lets
 * callers switch it between audible and silent. startMusic starts the service with a mute flag;
 * onCreate builds and starts the player once, and each later start only changes its volume in
 * onStartCommand. stopMusic stops the service, whose onDestroy stops and releases the player.
 */
package com.belribex.prettygirls.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.cameras.prettygirls.R;

/**
 * 托管BGM播放服务
 */
public class BGMService extends Service {

    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // MediaPlayer.create returns null when the player cannot be built; the next call then
            // throws, the catch swallows it, and mediaPlayer stays null, which onStartCommand
            // checks.
            mediaPlayer = MediaPlayer.create(this, R.raw.b);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        mediaPlayer.release();
                    } catch (Exception e) {

                    }
                    // Returning false marks the error as unhandled, so the player goes on to
                    // report completion.
                    return false;
                }
            });
        } catch (Exception ignored) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 启动播放
     */
    public static void startMusic(Context context, boolean isMute) {
        Intent intent = new Intent(context, BGMService.class);
        intent.putExtra("extra_mute", isMute);
        context.startService(intent);
    }

    /**
     * 停止播放
     */
    public static void stopMusic(Context context) {
        context.stopService(new Intent(context, BGMService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean isMute = intent.getBooleanExtra("extra_mute", false);
            if (mediaPlayer != null) {
                try {
                    // Both channels go to 0 when muted and 1 otherwise; the flag defaults to
                    // audible when absent.
                    mediaPlayer.setVolume(isMute ? 0 : 1, isMute ? 0 : 1);
                } catch (Exception e) {

                }
            }
        }
        // The service is not recreated with a null intent if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (Exception e) {

        }
    }
}
