/*
 * load turns a raw resource into a sound id, and play takes that id. SoundPool loads in the
 * background, so playing an id right after loading it may be silent.
 */
package com.galdarix.smart.manufacture.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Short sounds loaded once and played by their id.
 */
public class SoundManager {
    private final Context context;
    private final SoundPool soundPool;

    public SoundManager(Context context) {
        this.context = context;
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
    }

    public int load(int rawResId) {
        return soundPool.load(context, rawResId, 1);
    }

    public void play(int soundId) {
        // Full volume left and right, priority 1, no loop, normal speed.
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
