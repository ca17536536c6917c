/*
 * Pairs a shared reference count with the watcher it keeps alive.
 */
package com.tencent.calvaza.weHear.lyrics.domain

import java.util.concurrent.atomic.AtomicInteger

class LyricsHolder(
    val count: AtomicInteger,
    val watcher: TrackSttWatcher
)
