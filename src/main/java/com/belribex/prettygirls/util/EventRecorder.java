package com.belribex.prettygirls.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.belribex.prettygirls.DressUpSettings;
import com.cameras.prettygirls.R;

/**
 * Plays the short UI sound effects by effect number (2 pick, 6 step reached, 10 bar grows …) while
 * sound is on in the settings. The effects' own sounds are not in the tree: each plays the click
 * tone raw/g.
 */
public final class EventRecorder {
    private static EventRecorder instance;
    private SoundPool soundPool;
    /** effect number → SoundPool sound id, once loading has finished */
    private final SparseIntArray loaded = new SparseIntArray();
    /** SoundPool sound id → effect number, while loading */
    private final SparseIntArray loading = new SparseIntArray();

    private EventRecorder() {
    }

    /**
     * Synchronized so concurrent first calls still share one instance.
     */
    public static synchronized EventRecorder getInstance() {
        if (instance == null) {
            instance = new EventRecorder();
        }
        return instance;
    }

    public void record(Context context, int effect) {
        // Settings are reloaded on every call, so switching sound off takes effect at the next
        // effect.
        DressUpSettings.load(context);
        if (!DressUpSettings.isSoundOn()) {
            return;
        }
        if (soundPool == null) {
            // Made on the first call with sound on: up to 4 streams at once, on the music stream.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            // The first use of an effect plays it as soon as its sound has loaded.
            soundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
                int loadedEffect = loading.get(soundId, -1);
                loading.delete(soundId);
                // A failed load (status not 0) leaves the effect unloaded, so its next call loads
                // it again.
                if (status == 0 && loadedEffect >= 0) {
                    loaded.put(loadedEffect, soundId);
                    pool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            });
        }
        // 0 is SparseIntArray's default for an effect not loaded yet.
        int soundId = loaded.get(effect);
        if (soundId != 0) {
            soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        } else if (loading.indexOfValue(effect) < 0) {
            loading.put(soundPool.load(context.getApplicationContext(), R.raw.g, 1), effect);
        }
    }
}
