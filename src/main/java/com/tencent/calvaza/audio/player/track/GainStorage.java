package com.tencent.calvaza.audio.player.track;

/**
 * Where a player keeps the loudness gain of one audio: the gain to apply when playing (a linear
 * factor, 1 = unchanged) and the one measured by a loader once the audio is known. Also says
 * whether the player should keep a larger decode buffer.
 */
public interface GainStorage {

    /** The linear gain to apply; 1f when none is known. */
    float getGain();

    /** Keeps a measured linear gain for later plays. */
    void saveGain(float gain);

    /** True when the player should keep a larger buffer before it starts playing. */
    boolean increaseBuffer();
}
