/*
 * Holds one chunk of a book's text-to-speech queue, tied to a book and chapter through its key,
 * with optional SSML texts, translation data and the position fields that reading progress uses.
 * Utterance ids join book id, chapter uid, paragraph index and up to ten leading characters of
 * text with '^'. The companion's readers split them back apart. Companion lookups take any TTSBag
 * and fall back to a default, or to parsing the utterance id, when the bag is not a TTSBookBag.
 * clone must copy every mutable field by hand, so a new field has to be added there too.
 */
package com.tencent.calvaza.tts.model

import androidx.compose.runtime.internal.StabilityInferred
import com.google.common.base.Splitter
import com.tencent.calvaza.ds.tts.BookTTSAudioKey
import com.tencent.calvaza.reader.parser.css.CSS

/**
 * bookKey and start go to OrderedBag; index stays private and only surfaces as queueIndex.
 */
@StabilityInferred(parameters = 0)
class TTSBookBag(
    val bookKey: BookTTSAudioKey,
    private val index: Int,
    start: Int,
    val isOnline: Boolean,
    val ssmlText: String? = null,
    val mySsmlText: String? = null,
    val hash: String? = null,
    val translate: CSS.WrTranslate? = null,
    val isAdded: Boolean = false,
) : OrderedBag(bookKey, start) {

    /**
     * The queue position is the constructor's index, independent of start.
     */
    override val queueIndex: Int
        get() = index

    val bookId: String get() = bookKey.bookId

    val chapterUid: Int get() = bookKey.chapterUid

    /**
     * isMy 为 false 时返回 ssmlText，为 true 时返回 mySsmlText；
     * 对应文本为空时交由父类处理
     */
    override fun parseTtsText(isMy: Boolean): String {
        return if (isMy) {
            mySsmlText
        } else {
            ssmlText
        } ?: super.parseTtsText(isMy)
    }

    var chapterIdx: Int = 0

    /**
     * The character offset of this bag's text within its chapter; toString adds the text length to
     * it.
     */
    var chapterPosInChar: Int = 0

    var isChapterTitle = false

    var wordCount: Int = 0

    var transWordCount: Int = 0

    var bookType: Int = 0

    var pIndex: Int = 0

    var combined: Boolean = false

    /**
     * The page of the chapter the bag's text starts on, and the chapter's virtual page count
     * before it (the header pages); the reading progress follows them.
     */
    var page: Int = 0

    var headerVirtualPage: Int = 0

    /**
     * Whether this is the chapter's last bag (a combined bag takes it from its last part).
     */
    var isChapterLast: Boolean = false

    /**
     * The length of text still left after a split point inside the bag (0: none); a range that
     * starts later in the bag leaves that much less.
     */
    var lastLength: Int = 0

    /**
     * Marked transient, so serialization that skips transient fields leaves it out and it comes
     * back null.
     */
    @Transient
    var translatePos: OfflineTranslatePos? = null

    override fun toString(): String {
        // totalCount is text length plus chapterPosInChar, so 30 characters at offset 100 print
        // 130.
        return "TTSBookBag(utteranceId='$utteranceId', text='$text', bookId='$bookId', chapterUid=$chapterUid, " +
                "isOnline=$isOnline, chapterPosInChar=$chapterPosInChar, isChapterTitle=$isChapterTitle, wordCount=$wordCount, " +
                "totalCount=${text.length + chapterPosInChar}, bookType=$bookType, pIndex=$pIndex, combined=$combined)"
    }

    /**
     * Rebuilds from the same constructor values, then assigns each mutable field in turn. A field
     * missing from this list would reset to its default in the copy.
     */
    override fun clone(): TTSBookBag {
        return TTSBookBag(bookKey, index, start, isOnline, ssmlText, mySsmlText, hash, translate, isAdded).also {
            it.utteranceId = utteranceId
            it.text = text
            it.ranges = ranges
            it.ssmlRanges = ssmlRanges
            it.chapterIdx = chapterIdx
            it.chapterPosInChar = chapterPosInChar
            it.isChapterTitle = isChapterTitle
            it.isLast = isLast
            it.isLastContentBag = isLastContentBag
            it.wordCount = wordCount
            it.transWordCount = transWordCount
            it.bookType = bookType
            it.pIndex = pIndex
            it.combined = combined
            it.page = page
            it.headerVirtualPage = headerVirtualPage
            it.isChapterLast = isChapterLast
            it.lastLength = lastLength
            it.translatePos = translatePos
        }
    }

    companion object {

        @StabilityInferred(parameters = 0)
        data class OfflineTranslatePos(
            val totalOffset: Int,
            val translateOffset: Int,
            val notTranslateOffset: Int,
            val totalCnt: Int = 0,
            val translateCnt: Int = 0,
            val notTranslateCnt: Int = 0
        )

        /**
         * Keeps only the first ten characters of text. For example "b1", 5, 3, "Hello world!"
         * gives "b1^5^3^Hello worl".
         */
        fun generateUtteranceId(bookId: String, chapterUid: Int, pIndex: Int, text: String): String {
            return if (text.length > 10) {
                "$bookId^$chapterUid^$pIndex^${text.substring(0, 10)}"
            } else {
                "$bookId^$chapterUid^$pIndex^$text"
            }
        }

        /**
         * Field 0 of the '^'-split id; getOrNull yields null when the id has too few fields, so
         * "abc" gives "abc" here but null from getChapterUid.
         */
        fun getBookId(utteranceId: String): String? {
            return Splitter.on('^').splitToList(utteranceId).getOrNull(0)
        }

        fun getChapterUid(utteranceId: String): String? {
            return Splitter.on('^').splitToList(utteranceId).getOrNull(1)
        }

        fun getIndex(utteranceId: String): String? {
            return Splitter.on('^').splitToList(utteranceId).getOrNull(2)
        }

        fun getTranslate(bag: TTSBag): CSS.WrTranslate? = (bag as? TTSBookBag)?.translate

        fun getTranslatePos(bag: TTSBag): OfflineTranslatePos? = (bag as? TTSBookBag)?.translatePos

        /**
         * A bag that is not a TTSBookBag counts as added.
         */
        fun isAdded(bag: TTSBag): Boolean = (bag as? TTSBookBag)?.isAdded ?: true

        /**
         * A bag that is not a TTSBookBag counts as offline.
         */
        fun isOnline(bag: TTSBag): Boolean = (bag as? TTSBookBag)?.isOnline ?: false

        /**
         * Keeps the three offsets of pos and replaces only the three counts, returning a new
         * value.
         */
        fun updateTotalCnt(
            pos: OfflineTranslatePos,
            totalCnt: Int,
            translateCnt: Int,
            notTranslateCnt: Int
        ): OfflineTranslatePos {
            return OfflineTranslatePos(
                pos.totalOffset,
                pos.translateOffset,
                pos.notTranslateOffset,
                totalCnt,
                translateCnt,
                notTranslateCnt
            )
        }

        /**
         * An empty bookId in the key falls back to the first field of the utterance id.
         */
        fun getBookId(bag: TTSBag): String? = (bag.key.bookId.takeIf { it.isNotEmpty() }) ?: getBookId(bag.utteranceId)

        /**
         * A non-book bag, or a chapterUid of zero or below, falls back to the second field of the
         * utterance id.
         */
        fun getChapterUid(bag: TTSBag): String? = (bag as? TTSBookBag)?.chapterUid?.takeIf { it > 0 }?.toString()
                ?: getChapterUid(bag.utteranceId)
    }
}
