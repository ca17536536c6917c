package com.tencent.calvaza.tts.watcher

import moai.core.watcher.Watchers

interface TTSDownLoadSuccessWatcher : Watchers.Watcher {
    /**
     * The TTS engine's files are downloaded, so TTS can be set up now.
     */
    fun downLoadSuccess()
}
