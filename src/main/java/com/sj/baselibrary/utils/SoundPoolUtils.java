package com.sj.baselibrary.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short sounds from res/raw with one shared SoundPool. A sound is loaded on its first play
 * and played once the load completes; later plays reuse the loaded sound. While setCanPlay(false)
 * holds (e.g. while video is recorded with sound), play does nothing.
 */
public class SoundPoolUtils {

    private static SoundPool soundPool;
    /**
     * Raw resource id to SoundPool sound id.
     */
    private static final SparseIntArray sounds = new SparseIntArray();
    private static volatile boolean canPlay = true;

    public static void setCanPlay(boolean canPlay) {
        SoundPoolUtils.canPlay = canPlay;
    }

    public static synchronized void play(Context context, int rawRes) {
        if (!canPlay) {
            return;
        }
        if (soundPool == null) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                    .build();
            soundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
                if (status == 0) {
                    pool.play(soundId, 1f, 1f, 1, 0, 1f);
                }
            });
        }
        int soundId = sounds.get(rawRes);
        if (soundId == 0) {
            sounds.put(rawRes, soundPool.load(context.getApplicationContext(), rawRes, 1));
        } else {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
