/*
 * Provides two built-in TTS voices, male at index 0 and female at 1, plus helpers that parse a
 * dash-separated number pair and switch a play-URL request's translate flag.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.album.TTSVoice

private val DefVoices = listOf(
    TTSVoice(
        icon = "https://assets.example/cover/tts_male.png",
        male = true,
        model = "tts_valle",
        name = "AI男声2025A",
        voiceType = 1100
    ),
    TTSVoice(
        icon = "https://assets.example/cover/tts_female.png",
        male = false,
        model = "tts_valle_caiyu515",
        name = "AI女声2025A",
        voiceType = 1103,
    ),
)

fun getDefVoice(male: Boolean) = DefVoices[if (male) 0 else 1]
fun getDefVoices() = DefVoices

/**
 * Splits at the first '-' only, drops non-integer parts and sorts, so "9-3" gives (3, 9) while "5"
 * or "x-3" gives null.
 */
fun String.parseToIntPair(): Pair<Int, Int>? = splitToSequence('-', limit = 2).map(String::toIntOrNull)
    .filterNotNull()
    .sorted()
    .toList()
    .let {
        if (it.size == 2) {
            Pair(it[0], it[1])
        } else {
            null
        }
    }

fun TTSGetPlayUrlReq.updateTrans(isTranslateZh: Boolean): TTSGetPlayUrlReq {
    return if (isTranslateZh != this.isTranslateZh) {
        TTSGetPlayUrlReq(sentence, model, bookId, chapterUid, reviewId, isTranslateZh)
    } else {
        this
    }
}
