package com.tencent.calvaza.audio.player;

/**
 * A play-state listener for callers that only care about the state code: every state change is
 * passed on to {@link #onStateChanged(int)}, and PCM blocks are ignored.
 */
public abstract class AudioStateListener implements PlayStateListener {

    public abstract void onStateChanged(int state);

    @Override
    public void stateChanged(int state, Object extra) {
        onStateChanged(state);
    }

    @Override
    public void onPCMRead(byte[] data, int length, long presentTime) {
    }
}
