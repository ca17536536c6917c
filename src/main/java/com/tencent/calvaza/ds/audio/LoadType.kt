package com.tencent.calvaza.ds.audio

/**
 * Why a track is loaded: to play it now or to download it for later.
 */
enum class LoadType {
    Play,
    Download
}
