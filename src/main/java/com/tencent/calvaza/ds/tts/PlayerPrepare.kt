package com.tencent.calvaza.ds.tts

/**
 * How the player prepares audio ahead of playback. In quick mode (极速模式) the loader preloads
 * deeply, bags ahead of the current one (TTSAudioLoader.autoPrepare); in normal mode it loads
 * bag by bag. Normal until the player switches it.
 */
object PlayerPrepare {
    const val PlayerPrepareStateNormal = 0
    const val PlayerPrepareStateQuick = 1

    @Volatile
    @JvmStatic
    var playerPrepareState: Int = PlayerPrepareStateNormal
}
