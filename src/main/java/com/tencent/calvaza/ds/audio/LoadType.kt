package com.tencent.calvaza.ds.audio

/**
 * Why a track is loaded: to play it now or to download it for later. A stored load state of a
 * higher priority is not replaced by a lower one: a download the user asked for outranks the cache
 * filled while playing.
 */
enum class LoadType(val priority: Int) {
    Play(0),
    Download(1)
}
