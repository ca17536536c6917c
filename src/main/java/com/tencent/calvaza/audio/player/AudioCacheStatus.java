package com.tencent.calvaza.audio.player;

/**
 * How much of an audio the local cache holds.
 */
public enum AudioCacheStatus {
    NoCache,
    PartCache,
    FullCache
}
