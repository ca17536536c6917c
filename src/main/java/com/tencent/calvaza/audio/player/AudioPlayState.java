package com.tencent.calvaza.audio.player;

/**
 * The state of one player, from idle through loading and playing to paused or stopped.
 */
public enum AudioPlayState {
    Idle,
    Loading,
    Playing,
    Paused,
    Stop
}
