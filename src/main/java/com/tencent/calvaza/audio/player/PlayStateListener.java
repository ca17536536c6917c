package com.tencent.calvaza.audio.player;

/**
 * Listens to one player. {@link #stateChanged} gets the player's state code (1 started, 3 resumed,
 * 4 stopped, 5 reached the end, 8 progress ...) with an optional extra value;
 * {@link #onPCMRead} gets each block of decoded PCM with its length and present time.
 */
public interface PlayStateListener {
    void stateChanged(int state, Object extra);

    void onPCMRead(byte[] data, int length, long presentTime);
}
