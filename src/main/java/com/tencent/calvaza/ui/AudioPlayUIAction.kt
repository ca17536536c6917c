/*
 * Gives audio views default AudioPlayUi members: the key is always 0, and the audio id lives in
 * mAudioId, with null stored as an empty string.
 */
package com.tencent.calvaza.ui

import com.tencent.calvaza.audio.player.AudioPlayUi

/**
 * 所有存在音频播放相关的view 通用action
 */
interface AudioPlayUIAction : AudioPlayUi {

    override fun getKey(): Int {
        return 0
    }

    /**
     * 当前音频id
     */
    var mAudioId: String

    override fun getAudioId(): String? = mAudioId

    override fun setAudioId(audioId: String?) {
        mAudioId = audioId ?: ""
    }
}
