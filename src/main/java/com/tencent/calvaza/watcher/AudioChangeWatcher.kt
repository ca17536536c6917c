/*
 * Declares playback control callbacks, each tagged with the From value of the feature that issued
 * it.
 */
package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface AudioChangeWatcher : Watchers.Watcher {
    fun nextVoice(from: From)

    fun pauseVoice(from: From)

    fun previousVoice(from: From)

    fun resumeVoice(from: From)

    fun toggleVoice(from: From)

    fun transientPauseVoice(from: From)

    /**
     * Every callback takes one of these values as its source, from local TTS through headset and
     * phone to global.
     */
    enum class From {
        TTS, // 本地 tts
        Audio, // 听书
        System, // iOS锁屏/控制中心的控制中心
        Record, // 录制
        HEADSET, // 耳机
        Phone, // 电话
        Fiction, // 小说
        FEED, // 公众号
        VIDEO, // 微视频
        GLOBAL //公共
    }
}
