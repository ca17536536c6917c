/*
 * Holds one utterance's text, ids, readable ranges and pronunciation overrides for a TTS engine.
 * parseTtsText walks ssmlRanges in list order, matching each word at its stated position or by
 * searching forward, and builds a <speak> document where matched words become pinyin phoneme tags
 * and the text between them is XML-escaped. Any exception during that build falls back to the raw
 * text. Companion helpers build keyless bags and index^prefix utterance ids, and the queueIndex
 * extension reads the index only from OrderedBag instances.
 */
package com.tencent.calvaza.tts.model

import com.tencent.calvaza.ds.tts.EmptyTTSAudioKey
import com.tencent.calvaza.ds.tts.TTSAudioKey
import com.tencent.calvaza.ds.utils.atMost
import com.tencent.calvaza.util.WRLog

/**
 * - [utteranceId] 用于tts引擎的id
 * - [text] 文本字符串
 * - [ranges] 这个句子所有的可朗读区间
 */
open class TTSBag(
    val key: TTSAudioKey,
    val start: Int = 0,
) {
    /**
     * 这个bag的类别
     */
    var type: Int = 0

    /**
     * utteranceId = queueIndex + "^" + 短的展示 tts text, 用于启动tts引擎的utteranceId
     */
    var utteranceId: String = ""

    /**
     * 这个tts bag的文本内容
     */
    var text: String = ""

    /**
     * 这个tts bag的文本可朗读的rang们
     */
    var ranges: List<BagRange> = mutableListOf()

    /**
     * Pronunciation overrides read by parseTtsText; each entry's end is inclusive and entries are
     * consumed in list order.
     */
    var ssmlRanges: List<SsmlRange> = mutableListOf()

    /**
     * 是否表示是完整的句子
     */
    var completeSentence: Boolean = true

    /**
     * 如果分片断了, 那么剩余的部分在这个bag的位置
     */
    var turnCharPos: Int = -1

    /**
     * 是否是包中最新的bag
     */
    @Volatile
    var isLast: Boolean = false

    @Volatile
    var isLastContentBag: Boolean = false

    /** isLast under the name the loaders set it by. */
    var last: Boolean
        /**
         * Kotlin already gives isLast a setter named setLast, so these accessors need their own
         * JVM names to avoid a signature clash.
         */
        @JvmName("getLastAlias") get() = isLast
        @JvmName("setLastAlias") set(value) { isLast = value }

    /** isLastContentBag under the name the loaders set it by. */
    var lastContentBag: Boolean
        @JvmName("getLastContentBagAlias") get() = isLastContentBag
        @JvmName("setLastContentBagAlias") set(value) { isLastContentBag = value }

    @Volatile
    var isChapterMaxFreeInfo: Boolean = false

    fun resetSupport() {
        turnCharPos = -1
    }

    /**
     * Copies only key, utteranceId, text and both range lists; start, type, turnCharPos and the
     * flags take their defaults, and the clone holds the same list instances rather than copies.
     */
    open fun clone(): TTSBag {
        val item = TTSBag(key)
        item.utteranceId = utteranceId
        item.text = text
        item.ranges = ranges
        item.ssmlRanges = ssmlRanges
        return item
    }

    open fun parseTtsText(isMy: Boolean): String {

        // Any exception is logged and the plain text returned, so callers always get a string to
        // speak.
        return runCatching {
            innerParseTtsText()
        }.getOrElse {
            WRLog.tts(5, TAG, "parseTtsText: failed $utteranceId", it)
            text
        }
    }

    private fun innerParseTtsText(): String {
        if (ssmlRanges.isEmpty()) {
            WRLog.tts(
                3,
                TAG,
                "parseTtsText: no ssml data $utteranceId"
            )
            return text
        }

        val np = text
        val xmlA = mutableListOf<Pair<String, String?>>()
        val keys = ssmlRanges
        // offset marks the first character of text not yet emitted into a segment.
        var offset = 0

        for (item in keys) {
            // Exact match with an inclusive end, e.g. text "去重庆" with start 1, end 2 and word "重庆"
            // compares substring(1, 3).
            if (np.length >= item.end && 
                item.start <= item.end && 
                np.substring(item.start, item.end + 1) == item.word) {
                if (item.start > offset) {
                    xmlA.add(np.substring(offset, item.start) to null)
                }
                xmlA.add(item.word to item.pinyin)
                offset = item.end + 1
            } else {
                WRLog.tts(5, TAG, "parseTtsText: find no $item in $np, try to search")
                // Otherwise the first occurrence of the word at or after offset is used.
                val t = np.indexOf(item.word, offset)
                if (t == -1) {
                    WRLog.tts(5, TAG, "parseTtsText: search no $item in $np, maybe wrong")
                    // A word that cannot be found is skipped, so its characters stay in the
                    // following plain segment.
                    continue
                }
                if (t > offset) {
                    xmlA.add(np.substring(offset, t) to null)
                }
                xmlA.add(item.word to item.pinyin)
                offset = t + item.word.length
            }
        }
        if (offset < np.length) {
            xmlA.add(text.substring(offset, np.length) to null)
        }

        // Phoneme segments insert word and pinyin as given, e.g. ("重", "chong2") gives <phoneme
        // alphabet="py" ph="chong2">重</phoneme>; only plain segments are escaped.
        val text = xmlA.joinToString("", "<speak>", "</speak>") { (text,pinyin) ->
            if (pinyin != null) {
                "<phoneme alphabet=\"py\" ph=\"$pinyin\">$text</phoneme>"
            } else {
                // escape XML special characters
                text.asSequence().map {
                    when (it) {
                        '>' -> sequenceOf('&', 'g', 't', ';')
                        '<' -> sequenceOf('&', 'l', 't', ';')
                        '&' -> sequenceOf('&', 'a', 'm', 'p', ';')
                        '"' -> sequenceOf('&', 'q', 'u', 'o', 't', ';')
                        '\'' -> sequenceOf('&', 'a', 'p', 'o', 's', ';')
                        else -> sequenceOf(it)
                    }
                }.flatten().toList().toCharArray().concatToString()
            }
        }

        WRLog.tts(3, TAG, "parseTtsText: $utteranceId ${text.length} ${text.atMost(50)}")

        return text
    }

    override fun toString(): String =
        "TTSBag(utteranceId='$utteranceId', text='$text', totalCount=${text.length})"

    companion object {
        private const val TAG = "TTSBag"

        const val CUSTOM_ID = "CUSTOM_ID"
        const val DEBUG = false

        fun simpleBag(text: String, utteranceId: String = "", type: Int = 0): TTSBag {
            return TTSBag(EmptyTTSAudioKey).also {
                it.text = text
                it.utteranceId = utteranceId
                it.type = type
            }
        }

        /**
         * Ids keep at most ten characters of text: index 3 with "abcdefghijkl" gives
         * "3^abcdefghij".
         */
        fun generateUtteranceId(index: Int, text: String): String {
            return if (text.length > 10) {
                "$index^${text.substring(0, 10)}"
            } else {
                "$index^${text}"
            }
        }
    }
}

/**
 * Null for any bag that is not an OrderedBag.
 */
val TTSBag.queueIndex: Int?
    get() = (this as? OrderedBag)?.queueIndex
