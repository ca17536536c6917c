/*
 * Builds the list of speech pieces (TTSBookBag or TTSMpBag) that the speech player reads for one
 * chapter or one article, wrapped in a TTSAudioLoader. A book chapter loads either from its local
 * file (innerLoadOffline) or from server segment info matched against the local chapter text
 * (innerLoadOnlineV2, which hands older responses to innerLoadOnline). Both paths stream the file
 * through ChapterContentIterator, turn each piece into a bag with generateBookTTSBag and flag the
 * end with markLastChapter. Three atomic references hold the latest online job, offline loader and
 * article job. The public load methods swap these by compare-and-set: they reuse the held entry
 * when its key still matches and it is usable, and release or cancel the entry they replace.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.book.typeOf
import com.tencent.calvaza.ds.collectToString
import com.tencent.calvaza.ds.collections.SingleList
import com.tencent.calvaza.ds.defChapterFilePathGetter
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.log.Logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.remote.error.HearHttpException
import com.tencent.calvaza.ds.utils.asInt
import com.tencent.calvaza.ds.utils.compress
import com.tencent.calvaza.model.customize.Anchor
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.mp.model.TTSMpBag
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.reader.parser.css.CSSMap
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storage.BookType
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.tts.bagmaker.TTSBookBagMaker
import com.tencent.calvaza.tts.model.BagRange
import com.tencent.calvaza.tts.model.SsmlRange
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.model.TTSBookBag.Companion.OfflineTranslatePos
import com.tencent.calvaza.tts.wxtts.FeatureNewSegInfoCgi
import com.tencent.calvaza.tts.wxtts.WXPlayerUtils
import com.tencent.calvaza.util.WRLog
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import moai.feature.Features
import moai.io.BufferedDuplexReader
import rx.Observable

object TTSAudioLoadService {
    /**
     * Sends info to WRLog.tts at level 4 and warn at level 5. Debug messages are dropped, so every
     * ttsLogger.debug call in this object prints nothing.
     */
    val ttsLogger: Logger = object : Logger {
        override fun info(tag: String, msg: String) {
            WRLog.tts(4, tag, msg)
        }

        override fun warn(tag: String, msg: String) {
            WRLog.tts(5, tag, msg)
        }

        override fun info(tag: String, msg: String, err: Throwable?) {
            WRLog.tts(4, tag, msg, err)
        }

        override fun warn(tag: String, msg: String, err: Throwable?) {
            WRLog.tts(5, tag, msg, err)
        }

        override fun debug(tag: String, msg: String) {
        }
    }

    /**
     * Merge threshold for innerLoadOffline's compress step. A piece shorter than this absorbs the
     * next piece when both share a translate mode. For example, a 30-char line followed by a
     * 20-char line becomes one bag, while a line of 50 chars or more stays on its own.
     */
    private const val MAX_LINE_LENGTH = 50

    private const val TAG = "TTSAudioLoadService"

    /**
     * The title bag is prefix plus title, trimmed, with id 0 at char 0. Its range length is the
     * untrimmed title length, and it is marked isAdded, so the offline translate counts treat it
     * as present on both sides. A blank title gives null, and callers then leave startPos at 0.
     */
    private fun createTitleBag(key: BookTTSAudioKey, bookType: Int, chapterIndex: ChapterIndexInterface, isOnline: Boolean, titleHash: String? = null): TTSBookBag? {
        val realTitle = chapterIndex.prefix + chapterIndex.title
        // A blank server hash is passed on as null rather than as an empty hash.
        val hash = titleHash?.takeIf { it.isNotBlank() }
        return if (realTitle.isBlank().not()) {
            generateBookTTSBag(key = key, id = 0, isOnline = isOnline, text = realTitle.trim(), type = 0,
                    ssmlRanges = null, start = 0, posInChar = 0, realTitle.length, chapterIndex.wordCount, bookType,
                    0, null, null, hash, null, true, 0)
        } else {
            null
        }
    }


    /**
     * Returns a map only when the book is showing a translation. A null result turns off both
     * translate tagging and the translate position table in innerLoadOffline.
     */
    private fun getCSSMap(key: BookTTSAudioKey): CSSMap? {
        val book = WRKotlinService.of(BookService::class.java).getBook(key.bookId)
        return if (TranslateHelper.showingTranslateMode(book) == TranslateMode.NONE_TRANSLATE) {
            null
        } else {
            ReadBookService.getCSSMap(key.bookId, key.chapterUid)
        }
    }

    /**
     * Keeps the chapter's transWordCount in step with an offline-translated load, since the
     * player's durations read it when playing the translation: the chars spoken on the translated
     * side (transCount) plus the added ones such as the title (addedCount), which count on both
     * sides. The chapter is saved only when the count changed.
     */
    private fun offlineTranslateSync(bookId: String, chapterUid: Int, addedCount: Int, transCount: Int, originCount: Int) {
        // Nothing to sync when the chapter record is absent.
        val chapter = ReadBookService.getChapter(bookId, chapterUid) ?: return
        val transWordCount = transCount + addedCount
        ttsLogger.debug(TAG, "offlineTranslateSync: $bookId-$chapterUid added=$addedCount trans=$transCount origin=$originCount, was ${chapter.transWordCount}")
        // A zero transCount means no translated text was read, so the stored count stays as it is.
        // Example: a 10-char title plus 400 translated chars stores 410, saved only if the stored
        // value differs.
        if (transCount > 0 && chapter.transWordCount != transWordCount) {
            chapter.transWordCount = transWordCount
            WRKotlinService.of(ChapterService::class.java).saveChapter(chapter)
        }
    }

    /**
     * Byte size of the chapter file, read from its channel. Any failure, such as a missing file,
     * yields -1 instead of throwing.
     */
    private fun getChapterSize(bookId: String, chapterUid: Int): Long {
        return try {
            val path = defChapterFilePathGetter.getPath(bookId, chapterUid)
            FileInputStream(File(path)).use { it.channel.size() }
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Keeps anchors with non-blank text, sorted by ascending pos. skipJumpAnchors depends on that
     * order for its early exits and removes entries as it passes them, so each load builds a fresh
     * list. A chapter index without anchors gives an empty list.
     */
    private fun getJumpAnchors(chapterIndex: ChapterIndexInterface): MutableList<Anchor> {
        val anchors = chapterIndex.anchors ?: return mutableListOf()
        val filtered = anchors.values
                .filter { it.text?.isNotBlank() == true }
                .sortedBy { it.pos }
        return filtered.toMutableList()
    }

    /**
     * One segment to speak. pos holds inclusive text positions and htmlPos holds inclusive offsets
     * into the raw chapter content; callers add 1 to each end. isLocal marks gap pieces made in
     * innerLoadOnlineV2, which have no ssml and whose text is cut straight from the chapter
     * content.
     */
    data class SegInfoWithPos(val type: Int, val ssmlXml: String?, val mySsmlXml: String?, val hash: String?,
                                      val pos: Pair<Int, Int>, val htmlPos: Pair<Int, Int>, val isLocal: Boolean)

    /**
     * Each content text that is not blank is trimmed and split on line breaks. Every resulting
     * line becomes one TTSMpBag, numbered by its place in the whole sequence, not by its place
     * within its own text.
     */
    suspend fun innerLoadMp(key: MpTTSAudioKey): TTSAudioLoader? {
        ttsLogger.info(TAG, "innerLoadMp: start ${key.logStr()}")
        val mpContentLoader = MpContentLoader(key)
        val loadTtsContent = mpContentLoader.loadTtsContent()
        val bags = loadTtsContent.orEmpty().asSequence()
                .map { it.text }
                .filterNot { it.isBlank() }
                .map { it.trim() }
                .flatMap { it.lineSequence() }
                .mapIndexed { index, text ->
                    TTSMpBag(key, index, 0).apply {
                        this.text = text
                    }
                }
                .toList()
        /**
         * Set before the empty check, so it only ever marks a real content bag and never the
         * placeholder.
         */
        bags.lastOrNull()?.lastContentBag = true

        /**
         * A single placeholder bag stands in for empty content, so the next line always has a bag
         * to flag.
         */
        val ttsBookAudioBag = if (bags.isEmpty()) {
            SingleList.toSingleList(TTSMpBag(key, 0, 0))
        } else {
            bags
        }
        /**
         * The final bag, real or placeholder, is flagged as last in both cases.
         */
        ttsBookAudioBag.last().last = true
        ttsLogger.info(TAG, "innerLoadMp: over ${key.logStr()} ${bags.size}")
        /**
         * The empty flag comes from the real bags, so it is true exactly when the placeholder was
         * used.
         */
        return TTSAudioLoader(key, false, 0, false, bags.isEmpty(), 0L,
                null, ttsBookAudioBag, Int.MAX_VALUE)
    }

    /**
     * Special characters are replaced before the utterance id is computed, so the id follows the
     * text that is actually spoken. The single range covers posInChar up to posInChar +
     * charLength: posInChar 120 with charLength 35 gives BagRange(120, 155, 0).
     */
    fun generateBookTTSBag(key: BookTTSAudioKey, id: Int, isOnline: Boolean, text: String, type: Int, ssmlRanges: List<SsmlRange>?, start: Int, posInChar: Int, charLength: Int,
                                   wordCount: Int, bookType: Int, index: Int, ssmlText: String?, mySsmlXml: String?, hash: String?,
                                   translateMode: CSS.WrTranslate?, isAdded: Boolean, transWordCount: Int): TTSBookBag {
        return TTSBookBag(key, id, start, isOnline, ssmlText, mySsmlXml, hash, translateMode, isAdded).also {
            it.text = WXPlayerUtils.replaceSpecialChar(text)
            it.type = type
            it.chapterPosInChar = posInChar
            it.wordCount = wordCount
            it.transWordCount = transWordCount
            it.ranges = mutableListOf(BagRange(posInChar, posInChar + charLength, 0))
            it.ssmlRanges = ssmlRanges.orEmpty()
            it.bookType = bookType
            it.utteranceId = TTSBookBag.generateUtteranceId(it.bookId, it.chapterUid, index, it.text)
        }
    }

    /**
     * pos is where the raw text starts in the chapter, start is the number of leading chars
     * trimmed off, and originLength is the raw span length.
     */
    class TextWithPos(val pos: Int, val text: String, val start: Int, val originLength: Int, var translateMode: CSS.WrTranslate?) {
        /**
         * Joining keeps the left piece's pos, start and mode and stretches the span to the end of
         * the right piece, gap included. Example: pos 100 (length 30) plus pos 140 (length 20)
         * gives length 140 - 100 + 20 = 60.
         */
        operator fun plus(other: TextWithPos) = TextWithPos(pos, text + other.text, start, other.pos - pos + other.originLength, translateMode)
    }

    /**
     * Trims both ends but keeps the full raw length, recording the leading whitespace in start.
     * Example: "  abc " at pos 10 gives text "abc", start 2, originLength 6. innerLoadOffline then
     * places the bag at 12 with charLength 4.
     */
    fun parseTextWithPos(pos: Int, text: String, translate: CSS.WrTranslate?): TextWithPos {
        if (text.isEmpty()) {
            return TextWithPos(pos, text, 0, 0, translate)
        }
        val leftTrimText = text.trimStart()
        val noLeftTrim = text.length - leftTrimText.length

        // Text made only of whitespace gives empty text with start equal to its length, so the
        // next piece can still merge into it.
        if (leftTrimText.isEmpty()) {
            return TextWithPos(pos, leftTrimText, noLeftTrim, text.length, translate)
        }
        val rightTrimText = leftTrimText.trimEnd()
        return TextWithPos(pos, rightTrimText, noLeftTrim, text.length, translate)
    }

    private fun readChapterContent(bookId: String, chapterUid: Int, chapterIdx: Int, size: Long): ChapterContentIterator {
        return ChapterContentIterator(bookId, chapterUid, chapterIdx, size)
    }

    /**
     * Yields the chapter file line by line with the line endings kept, so the summed line lengths
     * match character positions in the chapter. A one-line look-ahead in nextLine lets hasNext
     * read ahead without losing a line. The constructor opens the reader and callers close it
     * through use.
     */
    class ChapterContentIterator(bookId: String, chapterUid: Int, chapterIdx: Int, size: Long) : Iterator<String>, Closeable {

        private val reader: BufferedDuplexReader = TTSBookBagMaker.readChapter(bookId, chapterUid)
        private var nextLine: String? = null
        private var isEnd = false

        private var latestBufferSize = 0

        private var currentLine = 0
        /**
         * Bytes of all earlier lines plus the latest line, with the latest size measured by
         * toByteArray in the default charset.
         */
        protected fun parsedBytes() = currentLine + latestBufferSize
        var maxFreeLineCharPos = Int.MAX_VALUE
        private val maxFreePos = Int.MAX_VALUE

        private var latestBufferSizeInChar = 0
        /**
         * Characters of every line returned so far. After the final next(), this is the length of
         * the whole chapter text. The value is still readable after close().
         */
        fun parsedChars(): Int = currentLineInChar + latestBufferSizeInChar
        private var currentLineInChar = 0


        /**
         * Once the reader returns null, isEnd stops any further reads on it.
         */
        private fun readNextLine(): String? {
            if (isEnd) {
                return null
            }
            nextLine = reader.readLineWithCRLF()
            isEnd = nextLine == null
            return nextLine
        }

        override fun hasNext(): Boolean {
            if (currentLine > maxFreePos && maxFreeLineCharPos == Int.MAX_VALUE) {
                maxFreeLineCharPos = parsedChars()
            }
            return if (nextLine != null) true else readNextLine() != null
        }

        /**
         * Uses the line hasNext already fetched, or reads one. At the end it throws
         * DataSourceException 10007. Example: lines "ab\n" and "cde\n" give parsedChars 3 after
         * the first call and 7 after the second.
         */
        override fun next(): String {
            val line = nextLine ?: readNextLine() ?: throw DataSourceException(10007, "have no next")

            // The previous line's size must be folded into the totals before the latest sizes are
            // overwritten below. Swapping this order would drop a line from the count.
            currentLine = parsedBytes()
            currentLineInChar = parsedChars()
            latestBufferSize = line.toByteArray().size
            latestBufferSizeInChar = line.length
            nextLine = null
            return line
        }

        override fun close() {
            reader.close()
        }
    }

    /**
     * 离线，包含title
     */
    fun innerLoadOffline(key: BookTTSAudioKey): TTSAudioLoader? {
        // Reads the local chapter file line by line and tracks each line's char position from
        // prefixLength. It removes anchor text, drops lines with nothing to speak, splits, trims
        // and merges the pieces, then makes one bag per piece after the optional title bag. When a
        // translation is shown, it also builds the translate position table and syncs the
        // chapter's translated count in the background.
        ttsLogger.info(TAG, "innerLoadOffline: start ${key.logStr()}")
        val bookId = key.bookId
        val chapterUid = key.chapterUid
        // Without a chapter index there is no loader, and loadOffline stores null in its slot.
        val chapterIndex = ReadBookService.readChapterIndex(bookId, chapterUid) ?: run {
            ttsLogger.warn(TAG, "innerLoadOffline: get chapter index failed ${key.logStr()}")
            return null
        }
        val chapter = ReadBookService.getChapter(bookId, chapterUid)
        val book = ReadBookService.getBook(bookId)
        // TXT books, or books with no record but a positive prefix length, get a spoken title and
        // positions shifted by the prefix.
        val needPrefix = needPrefix(book, chapterIndex)
        val bookType = book?.type ?: 0
        val anchors = getJumpAnchors(chapterIndex)
        val prefixLength = if (needPrefix) {
            chapterIndex.prefixLengthInChar
        } else {
            0
        }
        val chapterTextLength = chapterIndex.wordCount

        val cssMap = getCSSMap(key)

        val tempPieces = arrayListOf<TTSBookBag>()
        var startPos = 0
        if (needPrefix) {
            createTitleBag(key, bookType, chapterIndex, false)?.let {
                tempPieces.add(it)
                startPos++
            }
        }
        val size = getChapterSize(bookId, chapterUid)
        // Positions count the title prefix. With an 8-char prefix, the first line starts at 8.
        var chapterPos = prefixLength
        val listSyncKey = ReadBookService.getChapterListSyncKey(bookId)
        val chapterTextFileReader = readChapterContent(bookId, chapterUid, chapterIndex.sequence, size)
        val mode = TranslateHelper.showingTranslateMode(book)
        chapterTextFileReader.use {
            chapterTextFileReader.asSequence()
                    .map { line ->
                        val translate = if (mode == TranslateMode.NONE_TRANSLATE) null else cssMap?.getTranslate(chapterPos)
                        // Removes the texts of anchors inside this line's range and consumes those
                        // anchors from the list.
                        val fixed = skipJumpAnchors(anchors, chapterPos, chapterPos + line.length, line)
                        val textWithPos = TextWithPos(chapterPos, fixed, 0, line.length, translate)
                        // Advances by the raw line length. This map runs for every line before the
                        // filters below, so lines that are empty, blank, a single tag, or lack any
                        // letter or digit still move the position.
                        chapterPos += line.length
                        textWithPos
                    }
                    .filterNot { it.originLength == 0 }
                    .filterNot { it.text.isBlank() }
                    .filterNot { it.text.trim().let { text -> text.startsWith("<") && text.endsWith(">") } }
                    .filterNot { it.text.all { c -> !c.isLetterOrDigit() } }
                    .flatMap { textWithPos ->
                        var offset = 0
                        // Each part starts after the previous part plus one break char. Example:
                        // "abc\ndef" at pos 100 gives "abc" at 100 and "def" at 104. A trailing
                        // break leaves an empty last part, which the merge below folds into the
                        // piece before it.
                        textWithPos.text.lineSequence().map { part ->
                            TextWithPos(textWithPos.pos + offset, part, 0, part.length, textWithPos.translateMode).also {
                                offset += part.length + 1
                            }
                        }
                    }
                    .map { parseTextWithPos(it.pos, it.text, it.translateMode) }
                    .compress { pre, next ->
                        // 合并过短的相邻片段
                        if (pre.translateMode == next.translateMode && (next.text.isEmpty() || pre.text.length < MAX_LINE_LENGTH)) {
                            // Merging needs the same translate mode, plus either an empty next
                            // piece or a previous piece shorter than MAX_LINE_LENGTH. Otherwise
                            // the lambda gives null.
                            pre + next
                        } else {
                            null
                        }
                    }
                    .mapIndexed { index, textWithPos ->
                        val posInChar = textWithPos.pos + textWithPos.start
                        // Ids continue after the title bag, while index, used in the utterance id,
                        // starts at 0.
                        generateBookTTSBag(key = key, id = startPos + index, isOnline = false, text = textWithPos.text,
                                type = 0, ssmlRanges = null,
                                start = posInChar, posInChar = posInChar, charLength = textWithPos.originLength - textWithPos.start,
                                wordCount = chapterTextLength, bookType = bookType, index = index, ssmlText = null, mySsmlXml = null, hash = null,
                                translateMode = textWithPos.translateMode, isAdded = false, transWordCount = chapter?.wordCount ?: 0)
                    }
                    .toCollection(tempPieces)
                    .forEach {
                        // toCollection has already read the whole file by this point, so every
                        // bag, title included, gets the chapter's full char count as its
                        // wordCount.
                        it.wordCount = chapterTextFileReader.parsedChars()
                    }
        }
        var translatePos: ArrayList<OfflineTranslatePos>? = null
        // Built only when a translation is shown and at least one bag carries a translate value.
        if (cssMap != null && tempPieces.any { it.translate != null }) {
            var origin = 0
            var trans = 0
            var textOffset = 0
            translatePos = ArrayList<OfflineTranslatePos>(tempPieces.size).apply {
                var textPos = 0
                tempPieces.forEach { ttsBookBag ->
                    this.add(OfflineTranslatePos(textPos, trans + textOffset, origin + textOffset))
                    textPos += ttsBookBag.text.length
                    if (ttsBookBag.isAdded) {
                        textOffset += ttsBookBag.text.length
                    } else {
                        if (ttsBookBag.translate != null) {
                            trans += ttsBookBag.text.length
                        } else {
                            origin += ttsBookBag.text.length
                        }
                    }
                }
                // A second pass, since the totals are known only after the first pass; each bag
                // gets its entry combined with the totals.
                forEachIndexed { index, it ->
                    val bag = tempPieces[index]
                    bag.translatePos = TTSBookBag.updateTotalCnt(it, textPos, trans + textOffset, origin + textOffset)
                }

                // Saves the translated count off the calling thread, once the totals above are
                // final.
                loginStatusScope.launch {
                    offlineTranslateSync(bookId, chapterUid, textOffset, trans, origin)
                }
            }
        }

        val dataBags = tempPieces
        // With a translate table, markLastChapter also flags the last bag on the other translate
        // side.
        val lastContentBagUtc = markLastChapter(bookId, chapterUid, dataBags, false, translatePos != null)
        ttsLogger.info(TAG, "innerLoadOffline: over ${key.logStr()}, size=${dataBags.size}, empty=$lastContentBagUtc, sk=$listSyncKey")
        return TTSAudioLoader(key, needPrefix, prefixLength, false, lastContentBagUtc,
                listSyncKey, translatePos, dataBags, chapterTextFileReader.maxFreeLineCharPos)
    }

    /**
     * Handles segment info older than version 1. It reads the whole chapter into a string, places
     * each segment in it and builds bag text from the segment's ssml. Segments that cannot be
     * placed are dropped, with no local gap filling as in innerLoadOnlineV2.
     */
    private fun innerLoadOnline(key: BookTTSAudioKey, bookId: String, book: Book?, chapterIndex: ChapterIndexInterface, segInfoList: List<SegInfo>): TTSAudioLoader? {
        ttsLogger.info(TAG, "innerLoadOnline: ${key.logStr()}")
        val needPrefix = needPrefix(book, chapterIndex)
        val bookType = book?.type ?: 0

        if (segInfoList.isEmpty()) {
            ttsLogger.warn(TAG, "innerLoadOnline: load seg info empty")
            return null
        }

        val prefixLength = if (needPrefix) {
            chapterIndex.prefixLengthInChar
        } else {
            0
        }
        val anchors = getJumpAnchors(chapterIndex)
        val dataBags = ArrayList<TTSBookBag>(segInfoList.size + 1)
        var startPos = 0
        if (needPrefix) {
            createTitleBag(key, bookType, chapterIndex, true)?.let {
                dataBags.add(it)
                startPos++
            }
        }
        val chapterSize = getChapterSize(bookId, chapterIndex.id)
        val listSyncKey = ReadBookService.getChapterListSyncKey(key.bookId)
        val chapterTextFileReader = readChapterContent(key.bookId, key.chapterUid, chapterIndex.sequence, chapterSize)
        // use closes the reader once the text is collected. The position counters read afterwards
        // are still valid.
        val chapterContent = chapterTextFileReader.use {
            chapterTextFileReader.asSequence().collectToString()
        }
        // Char length of the raw chapter content, stored as every bag's wordCount.
        val originHtmlLength = chapterTextFileReader.parsedChars()
        // Text and html positions of each segment, as in innerLoadOnlineV2; unplaceable ones drop.
        val posMapper = SegInfoPosMapper(BookHelper.isTxt(book), chapterIndex, chapterContent)
        segInfoList.asSequence()
                .mapIndexed { index, segInfo ->
                    val ssmlInfo = posMapper(segInfo) ?: return@mapIndexed null
                    val bagText = parseSsmlBagText(ssmlInfo.pos.first, ssmlInfo.htmlPos.first,
                            ssmlInfo.htmlPos.second, ssmlInfo.ssmlXml, chapterIndex, chapterContent, anchors)
                    if (bagText.isNullOrBlank()) {
                        return@mapIndexed null
                    }
                    // Segment text positions are shifted by the prefix length to match chapter
                    // positions that include the title prefix.
                    val start = ssmlInfo.pos.first + prefixLength
                    // pos is inclusive, so (100, 149) gives a charLength of 50.
                    generateBookTTSBag(key = key, id = startPos + index, isOnline = true, text = bagText,
                            type = ssmlInfo.type, ssmlRanges = null,
                            start = start, posInChar = start, charLength = ssmlInfo.pos.second - ssmlInfo.pos.first + 1,
                            wordCount = originHtmlLength, bookType = bookType, index = index, ssmlText = ssmlInfo.ssmlXml,
                            mySsmlXml = ssmlInfo.mySsmlXml, hash = ssmlInfo.hash, translateMode = null, isAdded = false, transWordCount = 0)
                }
                .filterNotNull()
                .toCollection(dataBags)

        dataBags.lastOrNull()?.lastContentBag = true
        val lastContentBagUtc = markLastChapter(key.bookId, key.chapterUid, dataBags, true, false)
        ttsLogger.info(TAG, "innerLoadOnline: over ${key.logStr()}, size=${dataBags.size}, empty=$lastContentBagUtc, sk=$listSyncKey")
        return TTSAudioLoader(key, needPrefix, prefixLength, true, segInfoList.isEmpty(),
                listSyncKey, null, dataBags, chapterTextFileReader.maxFreeLineCharPos)
    }

    /**
     * Fetches segment info for the chapter, using the local chapter list sync key. It returns null
     * on a key mismatch or an empty result, and passes version 0 responses to innerLoadOnline.
     * Otherwise it places each segment in the local chapter text, fills gaps around unplaceable
     * segments with local pieces, and fails the load when one gap is too long.
     */
    suspend fun innerLoadOnlineV2(bookId: String, chapterUid: Int): TTSAudioLoader? {
        val key = BookTTSAudioKey(bookId, chapterUid)
        ttsLogger.info(TAG, "innerLoadOnlineV2: ${key.logStr()}")
        val chapterIndex = ReadBookService.readChapterIndex(bookId, chapterUid) ?: run {
            ttsLogger.warn(TAG, "innerLoadOnlineV2: get chapter index failed")
            return null
        }
        val chapter = WRKotlinService.of(ChapterService::class.java).getBookChapterInfo(bookId)
        // 0 is sent when no chapter list info is stored locally.
        val ski = chapter?.syncKey ?: 0L
        val newSegInfoCgi: Boolean = Features.get(FeatureNewSegInfoCgi::class.java)
        val content = try {
            TTSService.getSegInfo(key.bookId, key.chapterUid, ski, newSegInfoCgi.asInt())
        } catch (e: HearHttpException) {
            throw e
        }
        val respSk = content.syncKey
        val segInfo = content.infoList
        // A differing key means the local chapter list is out of date. The list syncs in the
        // background, with errors swallowed, and this call returns no loader.
        if (respSk != ski) {
            ttsLogger.warn(TAG, "innerLoadOnlineV2: sync key changed ${key.logStr()} $respSk-$ski")
            //regenerate first
            WRKotlinService.of(ChapterService::class.java).syncBookChapterList(bookId)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
            return null
        }

        if (segInfo.isEmpty()) {
            ttsLogger.warn(TAG, "innerLoadOnlineV2: empty return ${key.logStr()}")
            return null
        }

        val book = ReadBookService.getBook(bookId)
        if (content.version < 1) {
            return innerLoadOnline(key, bookId, book, chapterIndex, segInfo)
        }

        val needPrefix = needPrefix(book, chapterIndex)
        val bookType = book?.type ?: 0

        val prefixLength = if (needPrefix) {
            chapterIndex.prefixLengthInChar
        } else {
            0
        }
        val anchors = getJumpAnchors(chapterIndex)


        val txtBook = BookHelper.isTxt(book)
        ttsLogger.debug(TAG, "innerLoadOnlineV2: sync resp ${segInfo.size} anchors=${anchors.size} $needPrefix txt=$txtBook")

        val dataBags = ArrayList<TTSBookBag>(segInfo.size + 1)
        var startPos = 0
        if (needPrefix) {
            // The server's title hash goes onto the title bag.
            createTitleBag(key, bookType, chapterIndex, true, content.titleHash)?.let {
                dataBags.add(it)
                startPos++
            }
        }
        val chapterSize = getChapterSize(bookId, chapterUid)
        val listSyncKey = ReadBookService.getChapterListSyncKey(key.bookId)
        val chapterTextFileReader = readChapterContent(bookId, chapterUid, chapterIndex.sequence, chapterSize)
        val chapterContent = chapterTextFileReader.use {
            chapterTextFileReader.asSequence().collectToString()
        }

        val originHtmlLength = chapterTextFileReader.parsedChars()

        // Segments outside the chapter content come out null and are filled locally below.
        val posSequence = segInfo.asSequence()
                .map(SegInfoPosMapper(txtBook, chapterIndex, chapterContent))

        val mergedSegInfo = ArrayList<SegInfoWithPos>(segInfo.size)
        var pre: SegInfoWithPos? = null
        var lack = false
        // Each gap left by unplaceable segments becomes a local piece from the previous end + 1 to
        // the current start - 1. Example: previous pos (0,49) and html (0,60), current pos (80,99)
        // and html (95,120) give local pos (50,79) and html (61,94). If the current segment starts
        // right after the previous one, no piece is added.
        for (cur in posSequence) {
            if (cur == null) {
                lack = true
                continue
            }
            if (lack) {
                // 在缺失处补一个本地片段
                val start = if (pre != null) pre.pos.second + 1 else 0
                val htmlStart = if (pre != null) pre.htmlPos.second + 1 else 0
                if (cur.pos.first > start) {
                    mergedSegInfo.add(SegInfoWithPos(0, null, null, null, start to (cur.pos.first - 1),
                            htmlStart to (cur.htmlPos.first - 1), true))
                }
            }
            mergedSegInfo.add(cur)
            pre = cur
            lack = false
        }
        // A trailing gap runs to the end of the content. Its html end is clamped when its text is
        // cut below.
        if (lack) {
            val start = if (pre != null) pre.pos.second + 1 else 0
            val htmlStart = if (pre != null) pre.htmlPos.second + 1 else 0
            mergedSegInfo.add(SegInfoWithPos(0, null, null, null, start to (chapterContent.length - 1),
                    htmlStart to Int.MAX_VALUE, true))
        }

        val localCount = mergedSegInfo.count { it.isLocal }

        // Any local gap whose end minus start exceeds 60 fails the whole load with
        // DataSourceException 10007. Example: (50,111) fails and (50,110) passes.
        val fixedHugeSegInfo = mergedSegInfo.firstOrNull { it.isLocal && it.pos.second - it.pos.first > 60 }
        if (fixedHugeSegInfo != null) {
            ttsLogger.warn(TAG, "innerLoadOnlineV2: ${key.logStr()}, remote seg info has too error, cannot fixed $fixedHugeSegInfo, use local")
            throw DataSourceException(10007, "wrong remote pos")
        }
        mergedSegInfo.asSequence()
                .mapIndexed { index, ssmlInfo ->
                    val bagText = if (ssmlInfo.isLocal) {
                        // The html end becomes exclusive and is capped at the content length. An
                        // end of Int.MAX_VALUE with 5000 chars of content gives 5000.
                        val htmlEnd = if (ssmlInfo.htmlPos.second >= originHtmlLength) originHtmlLength else ssmlInfo.htmlPos.second + 1
                        // An empty html range gives empty text, which drops the bag.
                        if (ssmlInfo.htmlPos.first >= htmlEnd) {
                            ""
                        } else {
                            // Local text is the raw chapter substring, trimmed, with the texts of
                            // anchors inside the range removed.
                            skipJumpAnchors(anchors, ssmlInfo.pos.first, ssmlInfo.pos.second + 1,
                                    chapterContent.substring(ssmlInfo.htmlPos.first, htmlEnd).trim())
                        }
                    } else {
                        parseSsmlBagText(ssmlInfo.pos.first, ssmlInfo.htmlPos.first, ssmlInfo.htmlPos.second,
                                ssmlInfo.ssmlXml, chapterIndex, chapterContent, anchors)
                    }
                    if (bagText.isNullOrBlank()) {
                        return@mapIndexed null
                    }
                    val start = ssmlInfo.pos.first + prefixLength
                    generateBookTTSBag(key = key, id = startPos + index, isOnline = true, text = bagText,
                            type = ssmlInfo.type, ssmlRanges = null,
                            start = start, posInChar = start, charLength = ssmlInfo.pos.second - ssmlInfo.pos.first + 1,
                            wordCount = originHtmlLength, bookType = bookType, index = index, ssmlText = ssmlInfo.ssmlXml,
                            mySsmlXml = ssmlInfo.mySsmlXml, hash = ssmlInfo.hash, translateMode = null, isAdded = false, transWordCount = 0)
                }
                .filterNotNull().toCollection(dataBags)

        dataBags.lastOrNull()?.lastContentBag = true
        val lastContentBagUtc = markLastChapter(bookId, chapterUid, dataBags, true, false)
        ttsLogger.info(TAG, "innerLoadOnlineV2: over ${bookId}-${chapterUid}, size=${dataBags.size}, empty=$lastContentBagUtc, sk=$listSyncKey")
        return TTSAudioLoader(key, needPrefix, prefixLength, true, false,
                listSyncKey, null, dataBags, chapterTextFileReader.maxFreeLineCharPos)
    }

    /**
     * With no bags, it adds a placeholder bag flagged last and returns true (empty). Otherwise it
     * flags the final bag and returns false. With checkTranslate, it also flags the latest bag on
     * the opposite translate side, so the translated and original sequences each have an end.
     */
    private fun markLastChapter(bookId: String, chapterUid: Int, dataBags: ArrayList<TTSBookBag>, isOnline: Boolean, checkTranslate: Boolean): Boolean {
        if (dataBags.isEmpty()) {
            dataBags += TTSBookBag(BookTTSAudioKey(bookId, chapterUid), 0, 0, isOnline).also {
                it.last = true
            }
            return true
        } else {
            val lastBag = dataBags.last()
            lastBag.last = true
            if (!checkTranslate) {
                return false
            }
            // If the final bag is translated, this finds the latest bag without a translation, and
            // the reverse if it is not.
            dataBags.asReversed()
                    .firstOrNull { (if (lastBag.translate == null) it.translate != null else it.translate == null) }?.let {
                        it.last = true
                    }
            return false
        }
    }

    /**
     * A known book needs the prefix only if it is TXT. Without a book record, a positive prefix
     * length decides.
     */
    private fun needPrefix(book: Book?, chapterIndex: ChapterIndexInterface): Boolean {
        return (if (book != null) {
            typeOf(book) == BookType.TXT
        } else {
            chapterIndex.prefixLengthInChar > 0
        })
    }

    /**
     * A null ssml, or one that fails to parse into pieces, gives null, and the caller then drops
     * the bag.
     */
    fun parseSsmlBagText(start: Int, startHtml: Int, endHtml: Int, ssml: String?, chapterIndex: ChapterIndexInterface, chapterContent: String, jumpAnchors: MutableList<Anchor>): String? {
        val contents: List<SSMLContent>? = if (ssml != null) {
            try {
                ssml.parseToSSMLContents()
            } catch (e: Throwable) {
                ttsLogger.warn(TAG, "parseSsmlBagText: decode ssml failed $ssml", e)
                null
            }
        } else {
            null
        }
        if (contents == null) {
            return null
        }
        // Ends of the previous replaced piece (html and text), so pieces keep moving forward;
        // -1 before the first one.
        val lastSsmlEndHtml = Ref.IntRef().apply { element = -1 }
        val lastSsmlEnd = Ref.IntRef().apply { element = -1 }
        return try {
            // Plain pieces are spoken as they are; each range piece is cut out of the chapter
            // content (see TTSAudioLoadServiceParseSsmlBagTextLambda). A range past endHtml
            // fails the whole parse.
            contents.joinToString(separator = "", transform = TTSAudioLoadServiceParseSsmlBagTextLambda(
                    startHtml, endHtml, chapterIndex, chapterContent, lastSsmlEndHtml, lastSsmlEnd, jumpAnchors, start))
        } catch (e: Throwable) {
            ttsLogger.warn(TAG, "parseSsmlBagText: parsed failed ${e.message}")
            null
        }
    }

    /**
     * Expects anchors sorted by pos. Within the inclusive range start..end, it removes every
     * occurrence of each anchor's text from the text. With remove, it also drops each anchor it
     * passes, including those before start. Example: anchors at 5 and 120 with range 100..150
     * remove the text of the anchor at 120 and leave the list empty.
     */
    fun skipJumpAnchors(anchors: MutableList<Anchor>, start: Int, end: Int, text: String, remove: Boolean = true): String {
        if (anchors.isEmpty()) {
            return text
        }
        if (end < anchors.first().pos) {
            return text
        }
        // The range lies past every anchor, so none can match later ranges either, and the list is
        // emptied.
        if (start > anchors.last().pos) {
            anchors.clear()
            return text
        }
        var line = text
        val iterator = anchors.listIterator()
        while (iterator.hasNext()) {
            val anchor = iterator.next()
            // Sorted order makes the first anchor past end the stopping point.
            if (anchor.pos > end) {
                break
            }
            if (remove) {
                iterator.remove()
            }
            // Anchors before the range are only discarded and leave the text unchanged.
            if (anchor.pos < start) {
                continue
            }
            ttsLogger.debug(TAG, "skipJumpAnchors: $start $end ${anchor.pos} ${anchor.text}")
            line = line.replace(anchor.text, "")
        }
        return line
    }

    val String.briefForLog: String
        get() {
            // Strings under 15 chars are returned as they are. Longer ones keep their first and
            // last 7 chars around "..", so a 20-char string becomes 16 chars.
            if (length < 15) {
                return this
            }
            return this.substring(0, 7) + ".." + this.substring(length - 7)
        }

    /** Function form of briefForLog, for callers outside this object. */
    @JvmName("briefForLogOf")
    fun getBriefForLog(text: String): String = text.briefForLog

    /**
     * Returns the held offline loader when it has the same key, is not empty and reports no
     * content change. Otherwise it swaps in the new loader by compare-and-set, retrying if another
     * thread changed the slot, and releases the one it replaced. A null createLoader just clears
     * the slot.
     */
    private fun updateAndCancelLastLoader(key: TTSAudioKey, createLoader: Lazy<TTSAudioLoader?>?): TTSAudioLoader? {
        var last: TTSAudioLoader?
        do {
            last = lastOfflineLoaderRef.get()
            if (last == null || last.key != key || last.isEmpty || last.isContentChange(key)) {
                // The lazy is evaluated here, so a retry reuses the loader already made instead of
                // loading again.
                if (lastOfflineLoaderRef.compareAndSet(last, createLoader?.value)) {
                    break
                }
            } else {
                return last
            }
        } while (true)
        // Released only after the swap has succeeded, so a loader still held in the slot is never
        // released.
        last?.release()
        return createLoader?.value
    }

    /**
     * Same swap as above for pending jobs. The held job is kept while it matches the key and is
     * valid, and the replaced job is cancelled through LoaderFuture.cancel.
     */
    private fun <K : TTSAudioKey> updateAndCancelLastLoaderFuture(key: K, futureRef: AtomicReference<LoaderFuture<K>>, createLoader: Lazy<LoaderFuture<K>>?): LoaderFuture<K>? {
        var last: LoaderFuture<K>?
        do {
            last = futureRef.get()
            if (last == null || last.key != key || !last.isValid) {
                if (futureRef.compareAndSet(last, createLoader?.value)) {
                    break
                }
            } else {
                return last
            }
        } while (true)
        last?.cancel()
        return createLoader?.value
    }

    /**
     * ref store last current online loader
     */
    private val lastLoaderJobRef = AtomicReference<LoaderFuture<BookTTSAudioKey>>()

    /**
     * ref store last current offline loader
     */
    private val lastOfflineLoaderRef = AtomicReference<TTSAudioLoader>()

    /**
     * ref store last load mp tts loader
     */
    private val lastMpLoaderJobRef = AtomicReference<LoaderFuture<MpTTSAudioKey>>()

    /**
     * Reads the slot only. It returns null for another key and never starts a load.
     */
    fun getCurOfflineLoader(key: TTSAudioKey): TTSAudioLoader? {
        val loader = lastOfflineLoaderRef.get() ?: return null
        if (loader.key != key) {
            return null
        }
        return loader
    }

    /**
     * Result of the latest online job once it has finished. Returns null while it is running, and
     * also when it failed, was cancelled or gave null.
     */
    fun currentOnlineLoader(): TTSAudioLoader? {
        return lastLoaderJobRef.get()?.job?.let {
            if (it.isCompleted) {
                runCatching { it.getCompleted() }.getOrNull()
            } else {
                null
            }
        }
    }

    /**
     * listen tts
     */
    fun loadOnlineAsync(bookId: String, chapterUid: Int): Deferred<TTSAudioLoader?> {
        // Reuses a running or finished valid job for the same chapter. Otherwise it starts
        // innerLoadOnlineV2 in loginStatusScope and cancels the previous job.
        val audioKey = BookTTSAudioKey(bookId, chapterUid)
        ttsLogger.info(TAG, "loadOnlineAsync: ${audioKey.logStr()}, cur=${lastLoaderJobRef.get()?.key?.logStr()}")
        val loader = lazy(LazyThreadSafetyMode.NONE) {
            LoaderFuture(audioKey, loginStatusScope.async {
                innerLoadOnlineV2(bookId, chapterUid)
            })
        }
        val cur = updateAndCancelLastLoaderFuture(audioKey, lastLoaderJobRef, loader)
        // cur is either the reused job or the newly created one.
        val wait = cur ?: loader.value
        return wait.job.also {
            // Clears the offline slot unless it holds a usable loader for the same chapter.
            updateAndCancelLastLoader(BookTTSAudioKey(bookId, chapterUid), null)
        }
    }


    /**
     * mp
     */
    fun loadMpAsync(bookId: String, reviewId: String): Deferred<TTSAudioLoader?> {
        // Same reuse-or-replace step as loadOnlineAsync, on the article slot only. Book loaders
        // are left untouched.
        val audioKey = MpTTSAudioKey(bookId, reviewId)
        ttsLogger.info(TAG, "loadMp: ${audioKey.logStr()} cur=${lastMpLoaderJobRef.get()?.key?.logStr()}")
        val loader = lazy(LazyThreadSafetyMode.NONE) {
            LoaderFuture(audioKey, loginStatusScope.async {
                innerLoadMp(audioKey)
            })
        }
        val cur = updateAndCancelLastLoaderFuture(audioKey, lastMpLoaderJobRef, loader)
        val wait = cur ?: loader.value
        return wait.job
    }

    /**
     * Loads on the calling thread, reading local files, unless a usable loader for the chapter is
     * already held.
     */
    fun loadOffline(bookId: String, chapterUid: Int): TTSAudioLoader? {
        val audioKey = BookTTSAudioKey(bookId, chapterUid)
        ttsLogger.info(TAG, "loadOffline: ${audioKey.logStr()}, cur=${lastOfflineLoaderRef.get()?.key?.logStr()}")
        val loader = lazy(LazyThreadSafetyMode.NONE) {
            innerLoadOffline(audioKey)
        }
        return (updateAndCancelLastLoader(audioKey, loader) ?: loader.value).also {
            // Clears the online job unless it is a valid job for the same chapter.
            updateAndCancelLastLoaderFuture(audioKey, lastLoaderJobRef, null)
        }
    }

    /**
     * Pairs a key with its loading job, so a later request can tell whether to reuse the job or
     * replace it.
     */
    class LoaderFuture<K : TTSAudioKey>(val key: K, val job: Deferred<TTSAudioLoader?>) {
        val isValid: Boolean
            get() {
                // Valid while the job runs, or once it has finished without cancellation and with
                // a non-null loader. A failed job throws in getCompleted, which counts as invalid.
                return job.isActive || job.isCompleted && job.isCancelled.not() && runCatching { job.getCompleted() }.getOrNull() != null
            }

        /**
         * Does not stop the coroutine. It releases the job's loader now if the job has finished,
         * or when the job completes.
         */
        fun cancel() {
            ttsLogger.info(TAG, "LoaderFuture cancel called: ${key.logStr()} ${job.isCompleted} ${job.isCancelled}")
            if (job.isCompleted) {
                try {
                    job.getCompleted()?.release()

                    ttsLogger.warn(TAG, "LoaderFuture completed release over: ${key.logStr()}")
                } catch (e: Throwable) {
                    ttsLogger.warn(TAG, "LoaderFuture completed release end: ${key.logStr()} failed", e)
                }
            } else {
                // On completion, getCompleted throws if the job failed or was cancelled; that is
                // caught and logged, so no loader is released in that case.
                job.invokeOnCompletion {
                    ttsLogger.info(TAG, "LoaderFuture cancel start: ${key.logStr()}")
                    try {
                        job.getCompleted()?.release()
                    } catch (e: Throwable) {
                        ttsLogger.warn(TAG, "LoaderFuture cancel end: ${key.logStr()} failed", e)
                    } finally {
                        ttsLogger.info(TAG, "LoaderFuture cancel over: ${key.logStr()}")
                    }
                }
            }
        }
    }
}
