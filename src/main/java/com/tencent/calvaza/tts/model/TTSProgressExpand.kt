/*
 * Turns a queued TTS bag into a TTSProgress, then estimates how long that bag plays and how far
 * into it playback is. convertFromBag must run first for each bag, because duration and elapsed
 * read the text, counts and positions it sets. Estimates go through ReactNativePlayerService, or
 * through worldToTime when a translation count is set or the speed-only overload is used.
 * worldToTime multiplies a per-word time, picked by voice and language, by the word count and
 * divides by a speed factor; timeToWorld runs that formula backwards.
 */
package com.tencent.calvaza.tts.model

import android.util.Log
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.lecture.model.TTSUserWithExtra
import com.tencent.calvaza.model.customize.TTSProgress
import com.tencent.calvaza.mp.model.TTSMpBag
import com.tencent.calvaza.tts.view.TTSSettingView
import com.tencent.calvaza.util.WRLog
import kotlin.math.roundToInt

private const val TAG = "TTSProgressExpand"

/**
 * A null bag leaves every field as it was. Otherwise the shared fields are copied and loading is
 * cleared before the type-specific ones.
 */
// Callers that pass the progress as an argument reach the same conversion through this.
@JvmName("convertFromBagOf") fun convertFromBag(progress: TTSProgress, bag: TTSBag?, playTranslation: Boolean?) = progress.convertFromBag(bag, playTranslation)
@JvmName("durationOf") fun duration(progress: TTSProgress, speed: Int, playTranslation: Boolean?) = progress.duration(speed, playTranslation)
@JvmName("elapsedOf") fun elapsed(progress: TTSProgress, speed: Int, playTranslation: Boolean? = null) = progress.elapsed(speed, playTranslation)

// Callers that hold the time or the word count as the receiver reach the same conversions.
@JvmName("timeToWorldOf") fun Int.timeToWorld(speed: Int, isEnglish: Boolean) = timeToWorld(this, speed, isEnglish)
@JvmName("worldToTimeOf") fun Int.worldToTime(speed: Int, isEnglish: Boolean) = worldToTime(this, speed, isEnglish)

fun TTSProgress.convertFromBag(bag: TTSBag?, playTranslation: Boolean?) {
    if (bag == null) {
        return
    }
    utteranceId = bag.utteranceId
    text = bag.text
    type = bag.type
    loading = false
    // Bags other than TTSBookBag and TTSMpBag match no branch and keep their earlier type-specific
    // fields.
    when(bag){
        is TTSBookBag -> {
            bookId = bag.bookId
            chapterUid = bag.chapterUid
            chapterIdx = bag.chapterIdx
            if (chapterPosInChar != bag.chapterPosInChar) {
                ELog.log(Log.DEBUG, "TTSProgress", "chapterPosInChar is change: prevous: ${this.chapterPosInChar}, new: ${bag.chapterPosInChar}")
                chapterPosInChar = bag.chapterPosInChar
                // chapterPosInChar 不同，说明换了章节，采用纯净模式的进度是从头开始
                sentenceProgress = 0
                sentencePosOffset = 0
            }
            wordCount = bag.wordCount
            transWordCount = bag.transWordCount
            // Translation fields reset first, so a null flag or a bag without translatePos leaves
            // both counts at 0, which sends duration and elapsed down their non-translation
            // branch.
            this.playTranslation = playTranslation ?: false
            translatePos = 0
            translateCnt = 0
            playTranslation?.let { playTranslation ->
                val translatePos = bag.translatePos
                // 兼容播放的是原版 translatePos == null
                if (translatePos != null) {
                    if (playTranslation) {
                        this.translatePos = translatePos.translateOffset
                        translateCnt = translatePos.translateCnt
                    } else {
                        this.translatePos = translatePos.notTranslateOffset
                        translateCnt = translatePos.notTranslateCnt
                    }
                }
            }
        }
        is TTSMpBag -> {
            // Only a changed start moves the progress, so a repeated bag keeps its
            // sentencePosOffset.
            if (sentenceProgress != bag.startPos) {
                // 故事部分不存在chapterPosInChar，同一个故事章节，startPos只会单调递增，直接配置startPos即可
                sentenceProgress = bag.startPos
                sentencePosOffset = 0
            }
        }
    }
}

// 获取当前bag的时长
fun TTSProgress.duration(speed: Int, playTranslation: Boolean?): Int {
    var englishPlay = false
    // This branch needs a non-null flag and a positive translateCnt, and counts as English when
    // the original rather than the translation plays.
    if (playTranslation != null && translateCnt > 0) {
        // 有翻译
        englishPlay = !playTranslation
        return worldToTime(translateCnt, speed, englishPlay)
    } else {
        // English only if non-blank with no CJK ideograph and no digit: "Hello there" is English,
        // while "Chapter 1" is not because of its digit.
        englishPlay = !(text.isBlank() || text.any { it in '\u4e00'..'\u9fa5' } || text.any { it.isDigit() })
        val duration = ReactNativePlayerService.getTtsDuration(wordCount,transWordCount, !englishPlay, speed, playTranslation).toInt()
        return duration
    }
}

fun TTSProgress.elapsed(speed: Int, playTranslation: Boolean? = null): Int {
    var englishPlay = false

    if (translateCnt > 0 && playTranslation != null) {
        // 有翻译
        englishPlay = !playTranslation
        // The position sums the translation offset and in-sentence offsets, e.g. 120 + 5 + 30
        // gives 155 words.
        return worldToTime(translatePos + sentencePosOffset+ sentenceProgress, speed, englishPlay)
    } else {
        englishPlay = !(text.isBlank() || text.any { it in '\u4e00'..'\u9fa5' } || text.any { it.isDigit() })
        // Outside translation the position starts from chapterPosInChar instead.
        val elapsed = ReactNativePlayerService.getTtsElapsed(chapterPosInChar + sentencePosOffset + sentenceProgress, wordCount,transWordCount, !englishPlay, speed, playTranslation).toInt()
        return elapsed
    }
}

fun TTSProgress.duration(speed: Int): Int {
    // Always estimates locally from wordCount, with no translation handling.
    val englishPlay = !text.isBlank() && !text.any { it in '\u4e00'..'\u9fa5' } && !text.any { it.isDigit() }
    val temdu = worldToTime(wordCount, speed, englishPlay)
    return temdu
}

// 男声为 0，女声为 1，英文再加 4
private fun getSpeedIndex(isEnglish:Boolean):Int{
    var speedIndex = 0
    // The voice is read on each call, so switching voice changes later estimates; only 0, 1, 4 and
    // 5 come out.
    val voice = TTSUserWithExtra.useVoice()
    if(!voice.male){
        speedIndex = 1
    }
    if (isEnglish) {
        speedIndex += 4
    }
    return speedIndex
}

// 每个字的朗读时间(秒)，下标见 getSpeedIndex
private val perWord = doubleArrayOf(
    0.2036613272311213,
    0.2379862700228833,
    0.1945080091533181,
    0.2219679633867277,
    0.0690495532087734,
    0.0763606823720552,
    0.0796100731112916,
    0.0861088545897644
)

fun timeToWorld(time:Int,speed:Int,isEnglish:Boolean):Int{
    var speedIndex = TTSSettingView.changeSpeedToTickIndex(speed, true)
    // An out-of-range tick index is logged and replaced by tick 1 rather than failing.
    if (speedIndex < 0 || speedIndex >= TTSSettingView.SPEED.size) {
        WRLog.tts(Log.ERROR, TAG, "index is outOfBounds: $speedIndex")
        speedIndex = 1
    }
    // A tick whose speed is 50 gives a factor of 1.
    val percent = TTSSettingView.changeTickIndexToSpeed(speedIndex, true) / 50f
    // Milliseconds become seconds, then words at the per-word time, scaled by the factor and
    // rounded.
    val time = (time.toFloat()/1000)/(perWord[getSpeedIndex(isEnglish)]) * percent
    return time.roundToInt()
}

fun worldToTime(world:Int,speed:Int,isEnglish:Boolean):Int{
    var speedIndex = TTSSettingView.changeSpeedToTickIndex(speed, true)
    if (speedIndex < 0 || speedIndex >= TTSSettingView.SPEED.size) {
        WRLog.tts(Log.ERROR, TAG, "index is outOfBounds: $speedIndex")
        speedIndex = 1
    }
    val percent = TTSSettingView.changeTickIndexToSpeed(speedIndex, true) / 50f
    // At factor 1 with the first per-word time, 100 words give about 20366 ms; the result is
    // truncated, not rounded.
    val time = (1000 *world*(perWord[getSpeedIndex(isEnglish)])) / percent
    return time.toInt()
}
