package com.tencent.calvaza.ds.tts

import moai.core.watcher.Watchers

/**
 * TTS 离线资源的监听器
 */
@Watchers.Config(backpressureDrop = true)
interface TTSOfflineResourceWatcher : Watchers.Watcher {

    /**
     * TTS 离线资源相关的 Toast
     */
    fun ttsOfflineToast(content: String, show: Boolean) {}

}
