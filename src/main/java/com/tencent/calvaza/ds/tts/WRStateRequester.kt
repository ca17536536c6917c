package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.tts.TTSVoiceMap

/**
 * Questions about the current voice asked before loading audio.
 */
object WRStateRequester {
    private val synthesizedTypes = setOf(
        TTSVoiceMap.AI_MALE_TYPE, TTSVoiceMap.AI_FEMALE_TYPE, TTSVoiceMap.MALE_TYPE, TTSVoiceMap.FEMALE_TYPE
    )

    /**
     * A voice read by a human anchor (主播), as opposed to the built-in synthesized voices of
     * TTSVoiceMap (AI/offline male and female): a voice with a model and a positive type of its own.
     */
    @JvmStatic
    fun isHumanAnchor(voice: TTSVoice): Boolean {
        return voice.model.isNotEmpty() && voice.voiceType > 0 && voice.voiceType !in synthesizedTypes
    }
}
