/*
 * Tracks where text-to-speech reading currently is and converts between character counts and
 * milliseconds. A progress object is filled from incoming bags by convertFromBag, cleared by
 * reset, or copied by clone or cloneFrom. elapsed and duration pass its positions and current text
 * into worldToTime. The companion's conversions take a factor from perWord, picked by the speaker
 * setting and by whether the text is std, and scale it by the speed mapped through the speed
 * dialog's tick table.
 */
package com.tencent.calvaza.tts.model

import android.util.Log
import com.tencent.calvaza.mp.model.TTSMpBag
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.view.BookLectureTTSSpeedDialogView
import com.tencent.calvaza.util.WRLog

class TTSProgress : Cloneable {
    var utteranceId: String = ""
    var text: String = ""
    var bookId: String = ""
    /**
     * Starts true and stays true until a non-null bag is converted; reset sets it back to true.
     */
    var isLoading: Boolean = true
    var chapterUid = 0
    var chapterIdx = 0
    var chapterPosInChar = 0 // 当前章节的字符位置
    var page = 0 // 当前章节的页码
    var header = 0 // 当前章节的虚拟页码
    var wordCount = 0 // 当前句子的字数
    /**
     * Set only from a TTSMpBag startPos, and zeroed with sentencePosOffset whenever
     * chapterPosInChar changes.
     */
    var sentenceProgress = 0
    var sentencePosOffset = 0


    /**
     * super.clone copies every field; all fields here are strings or primitives.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Adds chapterPosInChar, sentencePosOffset and sentenceProgress before converting, so the
     * result counts from the start of the chapter rather than the start of the sentence.
     */
    fun elapsed(mutiple: Int): Int {
        // std：非空、不含中文且不含数字的文本
        return worldToTime(
            chapterPosInChar + sentencePosOffset + sentenceProgress,
            mutiple, !text.isBlank() && !text.any { (it >= '\u4e00' && it <= '\u9fa5') } && !(text.isNotEmpty() && text.any { Character.isDigit(it) })
        )
    }

    /**
     * Converts only the current sentence's wordCount, using the same std test as elapsed.
     */
    fun duration(mutiple: Int): Int {
        return worldToTime(wordCount, mutiple, !text.isBlank() && !text.any { (it >= '\u4e00' && it <= '\u9fa5') } && !(text.isNotEmpty() && text.any { Character.isDigit(it) }))
    }

    fun convertFromBag(bag: TTSBag?) {
        // A null bag leaves every field untouched, including isLoading.
        if (bag == null) {
            return
        }
        utteranceId = bag.utteranceId
        text = bag.text
        isLoading = false

        if (bag is TTSBookBag) {
            bookId = bag.bookId
            chapterUid = bag.chapterUid
            chapterIdx = bag.chapterIdx
            page = bag.page
            header = bag.headerVirtualPage
            // The sentence fields are relative to chapterPosInChar, so they are cleared only when
            // the position really moves. A repeated bag at the same position keeps the progress
            // already made.
            if (this.chapterPosInChar != bag.chapterPosInChar) {
                WRLog.log(
                    Log.DEBUG,
                    "TTSProgress",
                    "chapterPosInChar is change: prevous: ${chapterPosInChar}, new: ${bag.chapterPosInChar}"
                )
                this.chapterPosInChar = bag.chapterPosInChar
                this.sentenceProgress = 0
                this.sentencePosOffset = 0
            }
            wordCount = bag.wordCount
        } else if (bag is TTSMpBag) {
            // For a TTSMpBag only startPos is used, and the chapter fields keep their previous
            // values.
            if (sentenceProgress != bag.startPos) {
                sentenceProgress = bag.startPos
                sentencePosOffset = 0
            }
        }
    }

    fun reset() {
        utteranceId = ""
        text = ""
        bookId = ""
        chapterUid = 0
        chapterIdx = 0
        page = 0
        header = 0
        chapterPosInChar = 0
        wordCount = 0
        isLoading = true
        sentenceProgress = 0
        sentencePosOffset = 0
    }

    /**
     * Copies all twelve fields into this instance, so existing references to it see the new
     * values.
     */
    fun cloneFrom(other: TTSProgress){
        this.utteranceId = other.utteranceId
        this.text = other.text
        this.bookId = other.bookId
        this.chapterUid = other.chapterUid
        this.chapterIdx = other.chapterIdx
        this.chapterPosInChar = other.chapterPosInChar
        this.page = other.page
        this.header = other.header
        this.wordCount = other.wordCount
        this.isLoading = other.isLoading
        this.sentenceProgress = other.sentenceProgress
        this.sentencePosOffset = other.sentencePosOffset
    }

    override fun toString(): String {
        return "TTSProgress(utteranceId='$utteranceId', text='$text', bookId='$bookId', chapterUid=$chapterUid, chapterPosInChar=$chapterPosInChar, page=$page, header=$header, wordCount=$wordCount, sentenceProgress=$sentenceProgress, sentencePosOffset=$sentencePosOffset)"
    }

    companion object {
        /**
         * Eight factors indexed by getSpeedIndex: entries 0 to 3 for non-std text and 4 to 7 for
         * std text.
         */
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

        // 按发音人选取 perWord 下标，std 时使用后四项
        private fun getSpeedIndex(std: Boolean): Int {
            // Speakers 9, 10 and 11 map to 1, 2 and 3, and any other speaker maps to 0. For
            // example, speaker 10 with std text gives 2 + 4 = 6.
            var index = 0
            val speaker = TTSSetting.getInstance().speaker
            when (speaker) {
                9 -> {
                    index = 1
                }

                10 -> {
                    index = 2
                }

                11 -> {
                    index = 3
                }

                else -> {}
            }
            if (std) {
                index += 4
            }
            return index
        }

        private val TAG: String = TTSProgress::class.java.simpleName
        fun timeToWorld(time: Int, mutiple: Int, std: Boolean): Int {
            var index = BookLectureTTSSpeedDialogView.changeSpeedToTickIndex(mutiple.toFloat(), true)
            // An index outside 0..4 is logged and replaced by tick 1 rather than failing.
            if (index < 0 || index >= 5) {
                WRLog.log(Log.ERROR, TAG, "index is outOfBounds: $index")
                index = 1
            }
            // time / 1000 is integer division, so milliseconds are dropped before scaling; 2500 ms
            // counts as 2. This makes the result only an approximate inverse of worldToTime.
            return ((time / 1000).toDouble() / perWord[getSpeedIndex(std)] * (BookLectureTTSSpeedDialogView.changeTickIndexToSpeed(
                index,
                true
            ).toFloat() / 50.0f)).toInt()
        }

        fun worldToTime(world: Int, mutiple: Int, std: Boolean): Int {
            var index = BookLectureTTSSpeedDialogView.changeSpeedToTickIndex(mutiple.toFloat(), true)
            if (index < 0 || index >= 5) {
                WRLog.log(Log.ERROR, TAG, "index is outOfBounds: $index")
                index = 1
            }
            // For example, if the tick speed is 100, the divisor is 100 / 50 = 2.0, so the time
            // for the same characters is halved. The result is truncated toward zero by toInt.
            return (world * 1000 * perWord[getSpeedIndex(std)] / (BookLectureTTSSpeedDialogView.changeTickIndexToSpeed(
                index,
                true
            ).toFloat() / 50.0f)).toInt()
        }

        fun getMutiple(factor: Float): Float {
            val index = BookLectureTTSSpeedDialogView.changeSpeedToTickIndex(factor, true)
            // Returns the same tick speed over 50 that the conversions divide or multiply by, and
            // returns 1.0 when the tick index is out of range.
            return if (index >= 0 && index < 5) {
                BookLectureTTSSpeedDialogView.changeTickIndexToSpeed(index, true)
                    .toFloat() / 50.0f
            } else {
                WRLog.log(Log.ERROR, TAG, "index is outOfBounds: $index")
                1.0f
            }
        }
    }
}
