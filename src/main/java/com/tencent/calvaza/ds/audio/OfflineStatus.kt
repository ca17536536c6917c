package com.tencent.calvaza.ds.audio

/**
 * The download state of a track: not asked for, queued, downloading, done.
 */
enum class OfflineStatus {
    None,
    Start,
    Downloading,
    Finished
}
