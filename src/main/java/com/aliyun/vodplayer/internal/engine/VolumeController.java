/*
 * Maps a 0..1 fraction to the music stream's integer steps and back, reading the device's stream
 * maximum on each call.
 */
package com.aliyun.vodplayer.internal.engine;

import android.content.Context;
import android.media.AudioManager;

/**
 * Volume as 0..1 of the music stream's range.
 */
class VolumeController {

    private final AudioManager audioManager;

    VolumeController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    void setVolume(float volume) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Rounds to the nearest step: with a maximum of 15, 0.5 gives 7.5, stored as 8, and
        // getVolume then reads 8/15, about 0.53.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max), 0);
    }

    float getVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }
}
