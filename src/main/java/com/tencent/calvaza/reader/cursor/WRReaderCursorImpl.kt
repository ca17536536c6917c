/*
 * Implements the reader's page cursor for one book: it maps between data pages, chapter uids and
 * positions, pulls page and selection text, and reports each chapter's read, pay, loading or error
 * status. reload() must run first, because it builds the chapter index lists, the CSS style cursor
 * and the PageCursorWindow buffer that many methods read through buffer!!. Positions move between
 * three spaces: UI character positions, which count a title prefix; data positions, converted with
 * txt2html and html2txt; and buffer byte offsets held in pages. During layout, iterator() runs
 * once per page and setNode() once per paragraph, and the two share the range, lastPos and
 * line-deque state. Per-chapter failure counters, loading flags and pay info live in sparse arrays
 * keyed by chapter uid, and the clear* methods reset them.
 */
package com.tencent.calvaza.reader.cursor

import android.os.Looper
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import com.google.common.base.Strings
import com.google.common.collect.Lists
import com.google.common.collect.Range
import com.tencent.calvaza.book.isEnLanguage
import com.tencent.calvaza.book.domain.ChapterNeedPayInfo
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.domain.toTranslateMode
import com.tencent.calvaza.book.model.BookPosition
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.bookservice.domain.ParagraphConfigInterface
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.commonwatcher.BookVersionUpdateWatcher
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.feature.FeatureUpdateBookInfoReload
import com.tencent.calvaza.feature.book.FeatureHighLightMail
import com.tencent.calvaza.feature.book.FeatureHighLightReadingBookTitle
import com.tencent.calvaza.feature.book.ReviewSummary
import com.tencent.calvaza.kvDomain.generate.KVBook
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.reader.container.delegate.PageViewAction
import com.tencent.calvaza.reader.container.extra.AutoRead
import com.tencent.calvaza.reader.container.extra.BestBookMarkAction
import com.tencent.calvaza.reader.container.extra.BookmarkAction
import com.tencent.calvaza.reader.container.extra.ContentSearch
import com.tencent.calvaza.reader.container.extra.KOLReviewAction
import com.tencent.calvaza.reader.container.extra.LastPageAction
import com.tencent.calvaza.reader.container.extra.MyReviewAction
import com.tencent.calvaza.reader.container.extra.NoteAction
import com.tencent.calvaza.reader.container.extra.RecommendAction
import com.tencent.calvaza.reader.container.extra.ReferenceAction
import com.tencent.calvaza.reader.container.extra.ReviewAction
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.domain.NodeMeasureContext
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.domain.Paragraph
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.reader.parser.css.Background
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.reader.parser.css.CSSMap
import com.tencent.calvaza.reader.parser.epub.HTMLTags
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction
import com.tencent.calvaza.reader.segment.ContentSegment
import com.tencent.calvaza.storage.ChapterIndex
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.reader.storage.PendingStorage
import com.tencent.calvaza.storage.ReaderStorageInterface
import com.tencent.calvaza.storage.setting.ChapterSettingInterface
import com.tencent.calvaza.util.ValidateHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX
import moai.core.utilities.Indexes
import moai.core.watcher.Watchers
import moai.feature.Features
import moai.io.Caches
import java.io.File
import java.util.ArrayDeque
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

class WRReaderCursorImpl(val storage: ReaderStorageInterface, override val book: Book,
    override val bookExtra: BookExtra, val callback: CursorDelegate,
    val readConfig: ReadConfigInterface) : AbstractReaderCursor(), WRReaderCursor {
    /**
     * Per-page layout state. iterator() zeroes range, lastNodeLength and charOffsetInPage and sets
     * lastPos to the page's byte start. setNode() then sets lastPos, range and lastNodeLength for
     * each paragraph, and charOffsetInChapter adds charOffsetInPage to the page's char start.
     */
    var range: Int = 0
    var lastNodeLength: Int = 0
    var charOffsetInPage: Int = 0
    var lastPos: Int = 0

    private var bookFormat: String? = null
    private var isTxt: Boolean = false
    private var isOnlyQuoteChapter: Boolean = false
    override val bookId: String = book.bookId
    /**
     * Built by reload() over the used chapter indexes; many methods dereference it with !!, so
     * they need reload() to have run.
     */
    var buffer: PageCursorWindow? = null
    /**
     * Chapter metadata by uid, loaded lazily by chapterBatchs and fetched again when a requested
     * uid is missing.
     */
    private var chapters: SparseArray<Chapter>? = null
    /**
     * Per-uid counters. A SparseIntArray returns 0 for an absent uid, so a deleted entry reads as
     * no failures.
     */
    private val failedToLoadInfo = SparseIntArray()
    private var isBookUpdating: Boolean = false
    private var isChapterInfoLoadFailed: Boolean = false
    /**
     * Loading flags by uid; an absent uid reads as false.
     */
    private val loadingInfo = SparseBooleanArray()
    private val wxExpiredFailedToLoad = SparseIntArray()
    private val chapterFailed = SparseIntArray()
    private var firstChapterCache: Chapter? = null
    /**
     * Uids marked by incChapterUidSoldOut; getChapterStatus consults it only for free chapters of
     * a sold-out book that aren't downloaded.
     */
    private val soldOutUids: MutableSet<Int> = HashSet<Int>()
    /**
     * Int.MIN_VALUE means no quote-only chapter is set; isRealChapterUid also rejects that value.
     */
    private var quoteOnlyRead: Int = Int.MIN_VALUE
    /**
     * Uids still missing after a refetch of the chapter list, held in a concurrent set so
     * getChapterBatch doesn't refetch for them again.
     */
    private val noExistChapterUids: MutableSet<Int> = ConcurrentSkipListSet<Int>()
    private val reviews = SparseArray<List<Review>>()

    /**
     * reload() fills this with at most the single chapter matching quoteOnlyRead; it replaces
     * chapterIndexes while isOnlyQuoteChapter is set.
     */
    private var onlyQuoteChapterIndexes : MutableList<ChapterIndexInterface> = ArrayList<ChapterIndexInterface>()

    private var chapterIndexes : MutableList<ChapterIndexInterface> = ArrayList<ChapterIndexInterface>()

    private var useInBackground: Boolean = false
    private var mSegmenter: ContentSegment? = null

    /**
     * A non-null entry marks the chapter as needing payment; clearChapterNeedPayInfo stores null
     * to lift it.
     */
    private val chapterNeedPayInfo = SparseArray<ChapterNeedPayInfo>()
    /**
     * Line start offsets split around the current paragraph by setNode(); reload() rebuilds both
     * deques.
     */
    private var leftLine: ArrayDeque<Int>? = null
    private var rightLines : ArrayDeque<Int>? = null

    private var styles : CSSCursor? = null
    private var paragraphConfig : ParagraphConfigInterface? = null

    /**
     * Matches footnote-like markers: a digit run closed by a bracket with an optional opening
     * bracket, such as "[12]" or "3)", or a run of characters from the listed Unicode ranges. Sub-
     * or superscript runs that match are dropped from extracted text.
     */
    private val pSuSubPattern: Pattern = Pattern.compile("([\\(【〔［（\\[]?[0-9]+[）\\)\\]］〕】])|([\\u2460-\\u2473\\u3251-\\u325F\\u32B1-\\u32BF]+)")

    override fun canHandleChapter(chapterUid: Int): Boolean {
        return getChapterIndex(chapterUid) != null
    }

    override fun chapters(): MutableList<ChapterIndexInterface> = getUsedChapterIndexes()

    /**
     * Quote-only mode takes precedence and exposes only the quoted chapter. For EPUB books, a
     * leading chapter titled with either cover title is hidden through a subList view, so
     * chapters(), chapterCount and the positional lookups skip it while chapterIndexes itself
     * still holds it.
     */
    private fun getUsedChapterIndexes(): MutableList<ChapterIndexInterface> = when {
        isOnlyQuoteChapter -> onlyQuoteChapterIndexes
        BookHelper.isEPUB(book) && chapterIndexes.size > 0 ->
            when {
                chapterIndexes[0].title == "封面" -> chapterIndexes.subList(1, chapterIndexes.size)
                chapterIndexes[0].title.lowercase(Locale.ROOT) == "cover" -> chapterIndexes.subList(1, chapterIndexes.size)
                else -> chapterIndexes
            }
        else -> chapterIndexes
    }

    override val chapterCount: Int get() {
        return chapters().size
    }

    override fun getChapterPos(chapterUid: Int): Int {
        return buffer?.let { it.getChapter(chapterUid)?.pos } ?: -1
    }

    override fun getChapterUidByDatePage(dataPage: Int): Int {
        return getChapterUidByPage(dataPage)
    }

    override fun getChapterUidByPage(dataPage: Int): Int {
        // 若书籍没有章节数据，则返回空章节标记
        if (getUsedChapterIndexes().isEmpty()) {
            return -2147483647
        }
        // Virtual data pages carry their uid and are decoded directly.
        if (VirtualPage.isVirtualDataPage(dataPage)) {
            return VirtualPage.data2uid(dataPage)
        }

        // Tail virtual pages follow the real pages. p1 counts only tail pages whose canShow(this)
        // is true, because ++index runs only after canShow passes. With pageCount() 100 and
        // dataPage 101, p1 is 1 and the second showable tail page's uid is returned. If none
        // matches, the lookup falls through to the buffer.
        if (dataPage >= pageCount()) {
            val p1 = dataPage - pageCount()
            var index = -1
            for (page in VirtualPage.tailVirtualPages) {
                if (page.canShow(this) && ++index == p1) {
                    return page.chapterUid()
                }
            }
        }
        return buffer!!.getChapterUidByPage(dataPage)
    }

    override fun getChapterSeq(chapterUid: Int): Int {
        return buffer?.let { it.getChapter(chapterUid)?.sequence } ?: -1
    }

    override fun getPageStatus(dataPage: Int): VirtualPage {
        return getChapterStatus(getChapterUidByPage(dataPage))
    }

    override fun getQuoteOnlyReadChapterUid(): Int {
        return quoteOnlyRead
    }

    override fun isChapterCanMemberShipRead(chapterUid: Int): Boolean {
        return ((getChapterBatch(chapterUid)?.let { MemberShipPresenter.canChapterFreeReading(it) } ?: false)
            || MemberShipPresenter.canBookFreeReading(book, bookExtra))
    }

    /**
     * A chapter is readable when membership covers the chapter or the book, when no payment
     * applies, or when it is the quote-only chapter and the config is in only-read mode. In all of
     * these cases, a costly chapter of a sold-out book still gives false.
     */
    override fun isChapterCanRead(chapterUid: Int): Boolean {
        val isChapterCanRead = (isChapterCanMemberShipRead(chapterUid) || !isNeedPayChapter(book, chapterUid)
            || (quoteOnlyRead == chapterUid && readConfig.isOnlyRead))
        return isChapterCanRead && !isChapterSoldOutAndCannotRead(chapterUid)
    }

    private fun isChapterSoldOutAndCannotRead(chapterUid: Int): Boolean {
        if (!BookHelper.isSoldOut(book)) {
            return false
        }
        getChapterBatch(chapterUid)?.let {
            return BookHelper.isChapterCostMoney(book, it)
        }
        return false
    }

    /**
     * Same rule as isChapterCanRead, except that membership is judged from bookExtra alone by
     * isMemberShipAndCanFreeRead, not from the chapter batch.
     */
    override fun isChapterCanReadNew(chapterUid: Int): Boolean {
        val isCanRead = (!isNeedPayChapter(book, chapterUid) || (MemberShipPresenter
            .isMemberShipAndCanFreeRead(bookExtra)) || (quoteOnlyRead == chapterUid && readConfig.isOnlyRead))
        return isCanRead && !isChapterSoldOutAndCannotRead(chapterUid)
    }

    override fun isChapterNeedPay(chapterUid: Int): Boolean {
        checkChapterUid(chapterUid)
        return chapterNeedPayInfo[chapterUid] != null
    }

    override fun isChapterNeedDownload(chapterUid: Int): Boolean {
        return isRealChapterUid(chapterUid) && (!isChapterDownload(chapterUid) || !isChapterCanRead(chapterUid))
    }

    /**
     * Uses the index's download flag when the buffer indexes the chapter. Otherwise it checks
     * whether the chapter's download file exists on disk. With no buffer yet, the answer is false.
     */
    override fun isChapterDownload(chapterUid: Int): Boolean {
        return buffer?.let {
            val chapter = it.getChapter(chapterUid)
            if (chapter != null) {
                return chapter.isChapterDownload
            } else {
                return File(PathStorage.getDownloadPath(bookId, chapterUid)).exists()
            }
        } ?: false
    }

    override fun isChapterIndexReady(chapterUid: Int): Boolean {
        val buffer = this.buffer ?: return false
        val chapter = buffer.getChapter(chapterUid)
        return chapter != null && chapter.isChapterDownload && chapter.isReady()
    }

    override fun isChapterLoading(chapterUid: Int): Boolean {
        checkChapterUid(chapterUid)
        return loadingInfo[chapterUid]
    }

    override fun isChapterLastPage(page: Int): Boolean {
        return buffer!!.isEndOfChapter(page)
    }

    /**
     * Virtual pages and pages at or beyond the pages array are never a chapter's first page; for
     * the rest, the buffer decides.
     */
    override fun isChapterFirstPage(page: Int): Boolean {
        if (VirtualPage.isVirtualDataPage(page)) {
            return false
        }
        val p = pages
        if (p == null || page >= p.size || !buffer!!.isBeginOfChapter(page)) {
            return false
        }
        return true
    }

    override fun isPageNeedPay(page: Int): Boolean {
        return isChapterNeedPay(getChapterUidByPage(page))
    }

    /**
     * isChapterNeedPay and getChapterNeedPayInfo both read chapterNeedPayInfo. When the chapter
     * batch is known, its index, price and paid flag can also mark it as costing money, judged
     * against the book argument rather than the field.
     */
    override fun isNeedPayChapter(book: Book, chapterUid: Int): Boolean {
        getChapterBatch(chapterUid)?.let {
            return (isChapterNeedPay(chapterUid)
                || getChapterNeedPayInfo(chapterUid) != null
                || BookHelper.isChapterCostMoney(book, it.chapterIdx, it.price, it.paid)
                )
        }
        return isChapterNeedPay(chapterUid) || getChapterNeedPayInfo(chapterUid) != null
    }

    override fun getNextPage(page: Int): Page? {
        return callback.getNextPage(page)
    }

    /**
     * Checks every UI char of the inclusive range on the chapter's CSS map and stops at the first
     * one without a translate style. A reversed range counts as fully translated, but a chapter
     * with no CSS map gives false.
     */
    override fun isAllTranslateContent(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int): Boolean {
        styles?.get(chapterUid)?.let { map ->
            if (uiStartInChar <= uiEndInChar) {
                for (i in uiStartInChar..uiEndInChar) {
                    map.moveTo(i, 1)
                    if (map.getWrTranslate() == null) {
                        return false
                    }
                }
                return true
            } else {
                return true
            }
        }

        return false
    }

    /**
     * Returns the first translate style in the range. It returns null when the showing mode has no
     * translation or hides it, or when the chapter has no CSS map. With end at 0 or above, chars
     * start..end are scanned inclusively, and a reversed range finds nothing.
     */
    override fun hasTranslateContent(chapterId: Int, start: Int, end: Int): CSS.WrTranslate? {
        val mode = TranslateHelper.showingTranslateMode(book)
        if (mode === TranslateMode.NONE_TRANSLATE || mode === TranslateMode.FOREIGN_HIDE_TRANSLATE) {
            return null
        }
        styles?.get(chapterId)?.let { map ->
            if (end > -1) {
                if (start <= end) {
                    for (i in start..end) {
                        map.moveTo(i, 1)
                        val translate = map.getWrTranslate()
                        if (translate != null) {
                            translate.toString()
                            return translate
                        }
                    }
                }
            } else {
                // With end below 0 the scan is open-ended: it starts at the style range containing
                // start, follows range.next to the end of the map, and checks each range's first
                // position.
                map.moveTo(start, 1)
                var range: CSSMap.Range? = map.currentRange
                while (range != null) {
                    map.moveTo(range.pos(), 1)
                    val translate = map.get(CSS.Layout.WR_TRANSLATE) as CSS.WrTranslate?
                    if (translate != null) {
                        translate.toString()
                        return translate
                    }
                    range = range.next
                }
            }
        }
        return null
    }

    // 将章内的界面字符位置换算为缓冲区中的字节位置
    fun charPosToBytePos(chapterUid: Int, uiCharPos: Int): Int {
        val idx = buffer!!.getChapter(chapterUid) ?: return 0

        var prefixLength = idx.prefixLengthInChar
        // Negative positions, positions past the chapter's word count and unready chapters map to
        // byte 0. prefixLengthInChar is the title prefix shown ahead of the text, so pos is the
        // offset within the text itself.
        if (!idx.isReady() || uiCharPos < 0 || uiCharPos - prefixLength > idx.wordCount) {
            return 0
        }

        val pos = uiCharPos - prefixLength
        var pageCharOffset = 0
        var pageOffset = 0
        val pagesInChar = idx.pagesInChar
        // Finds the page that holds pos; pagesInChar holds each page's first char. With [0, 500,
        // 1000] and wordCount 1300, pos 700 stops at index 2 (700 < 1000) and picks page
        // pageOffset+1, which starts at char 500. pos 1200 finds no larger start, so the
        // last-index branch picks page pageOffset+2, which starts at 1000. A pos equal to
        // pagesInChar[0] takes the else branch and stays on the first page.
        if (pos > pagesInChar[0]) {
            var index = 0
            while (index < pagesInChar.size) {
                if (pos < pagesInChar[index]) {
                    pageOffset = idx.pageOffset + index - 1
                    pageCharOffset = pagesInChar[index - 1]
                    break
                } else if (index == pagesInChar.size - 1 && pos <= idx.wordCount) {
                    pageOffset = idx.pageOffset + index
                    pageCharOffset = pagesInChar[index]
                    break
                }
                index++
            }
        } else {
            pageCharOffset = 0
            pageOffset = idx.pageOffset
        }

        // For a page past pageCount(), the UI position is returned unconverted instead of being
        // read from the buffer.
        if (pageOffset > pageCount()) {
            return uiCharPos
        }
        // Only the chapter's first page carries the prefix chars, so on later pages the offset
        // within the page is pos - pageCharOffset alone.
        if (pageOffset != idx.pageOffset) {
            prefixLength = 0
        }
        // The page's byte span ends at the next page's byte start, or at the buffer's maxSize on
        // the book's last page.
        val end = if (pageOffset == pageCount() - 1) buffer!!.maxSize else pages!![pageOffset + 1]
        val content: CharArray
        try {
            content = buffer!!.getChars(pages!![pageOffset], pageOffset, end - pages!![pageOffset])
        } catch (e: IndexOutOfBoundsException) {
            throw e
        }

        // pages holds byte starts, so the result is the page's byte start plus the byte length
        // Indexes.calculateByteLength gives for the chars before the target. For pos 700 on the
        // page that starts at char 500, that is the first 200 chars.
        return pages!![pageOffset] + Indexes.calculateByteLength(content, 0, pos + prefixLength - pageCharOffset)
    }

    /**
     * Converts with html2txt and then adds the title prefix, so the result counts the prefix. An
     * Integer.MAX_VALUE from html2txt is returned without the prefix, and -1 means the buffer has
     * no index for the chapter.
     */
    override fun dataPos2UiPosInChar(chapterUid: Int, dataPos: Int): Int {
        var offset = -1
        buffer!!.getChapter(chapterUid)?.let {
            offset = it.html2txt(dataPos)
            if (offset != Integer.MAX_VALUE) {
                offset += it.prefixLengthInChar
            }
        }
        return offset
    }

    /**
     * Inverse of dataPos2UiPosInChar. It strips the prefix, clamping positions inside the prefix
     * to 0 before txt2html, and returns -1 when the chapter isn't indexed.
     */
    override fun uiPos2dataPosInChar(chapterUid: Int, uiPos: Int): Int {
        return buffer!!.getChapter(chapterUid)?.let { it.txt2html(Math.max(0, uiPos - it.prefixLengthInChar)) } ?: -1
    }

    override fun getPageWithChapterAtPosition(bookPosition: BookPosition): Int {
        return getPageWithChapterAtLocalPosition(bookPosition.chapterUid, dataPos2UiPosInChar(bookPosition.chapterUid, bookPosition.charPos))
    }

    override fun getEstimatePageAtPosition(chapterUid: Int, charPos: Int): Int {
        return currentEstimatePage(chapterUid, getPageWithChapterAtPosition(BookPosition(chapterUid, charPos)))
    }

    override fun getPageWithChapterAtLocalPosition(chapterUid: Int, uiCharPos: Int): Int {
        val indexes = getUsedChapterIndexes()
        if (indexes.isEmpty()) {
            return 0
        }
        // uid -1 selects the first used chapter. Other uids go through safeGetChapter, which
        // substitutes the first chapter when the buffer doesn't index the uid.
        val baseChapterIndexInterface: ChapterIndexInterface? = if (chapterUid == -1) {
            indexes[0]
        } else {
            safeGetChapter(chapterUid)
        }

        ValidateHelper.assertInDebug(String.format("getPageWithChapterAtPosition bookId[%s], uid[[%d]", bookId, chapterUid),
            baseChapterIndexInterface != null)
        if (baseChapterIndexInterface == null) {
            return 0
        }

        val pos = uiCharPos - baseChapterIndexInterface.prefixLengthInChar
        val pagesInChar = baseChapterIndexInterface.pagesInChar
        // An unready or unpaginated chapter resolves to its first page. Positions at or past the
        // last page start land on the last page, and positions before the first start land on the
        // first page.
        if (!baseChapterIndexInterface.isReady() || pagesInChar.isEmpty()) {
            return baseChapterIndexInterface.pageOffset
        } else if (pos >= pagesInChar[pagesInChar.size - 1]) {
            return baseChapterIndexInterface.pageOffset + pagesInChar.size - 1
        } else if (pos < pagesInChar[0]) {
            return baseChapterIndexInterface.pageOffset
        }

        // Linear search for the first page start greater than pos; the page before it holds pos.
        // With pagesInChar [0, 500, 1000], pos 700 meets 1000 at index 2 and returns pageOffset +
        // 1.
        pagesInChar.forEachIndexed { index, i ->
            if (pos < i) {
                return baseChapterIndexInterface.pageOffset + index - 1
            }
        }
        ValidateHelper.assertInDebug(String.format("getPageWithChapterAtPosition bookId[%s], uid[[%d], pos[%d]", bookId, chapterUid, pos), false)
        return 0
    }

    /**
     * TXT books join the chapter prefix and title with a space. EPUB chapters ask the index for
     * the anchor title matching this page's char range. Virtual pages and unindexed chapters give
     * an empty string.
     */
    override fun getFullChapterTitle(page: Int): String {
        if (VirtualPage.isVirtualDataPage(page)) {
            return ""
        }
        val chapterUid = buffer!!.getChapterUidByPage(page)
        val chapter = buffer!!.getChapter(chapterUid) ?: return ""
        return if (isTxt) (chapter.prefix + " " + chapter.title) else chapter.getAnchorTitle(getCharPosRangeInPage(page))
    }

    /**
     * Byte start of the page. Pages past the end are clamped to the last page, and the result is
     * -1 for virtual pages or before pagination.
     */
    override fun getPositionInPage(page: Int): Int {
        pages?.let {
            if (it.isNotEmpty() && !VirtualPage.isVirtualDataPage(page)) {
                return it[Math.min(page, it.size - 1)]
            }
        }
        return -1
    }

    override fun getPageChapterInfo(): String {
        return buffer!!.printPageChapter()
    }

    override fun getPageNeedPayInfo(page: Int): ChapterNeedPayInfo? {
        if (VirtualPage.isVirtualDataPage(page)) {
            return null
        }
        return chapterNeedPayInfo[getChapterUidByPage(page)]
    }

    /**
     * Maps a page of the estimated whole-book numbering to a chapter uid and a data char position.
     * Head virtual pages come first; their uid survives only because getEstimateChapter returns
     * null for them.
     */
    override fun estimateUidAndCharPos(estimatePage: Int): Pair<Int, Int> {
        val headVirtualPages = this.headVirtualPages
        var uid = -1
        if (estimatePage < headVirtualPages) {
            val page = VirtualPage.headVirtualPage(this, estimatePage)
            if (page != null) {
                uid = page.chapterUid()
            }
        }
        val idx = getEstimateChapter(estimatePage)
        var charPos = 0
        if (idx != null) {
            uid = idx.id
            if (idx.isReady()) {
                // For a paginated chapter, page is the offset within the chapter: estimatePage 15,
                // 2 head pages and estimateOffset 10 give page 3, and that page's char start is
                // converted to a data position. A page of 0 or less means the chapter start, and a
                // page beyond the laid-out pages gives Integer.MAX_VALUE.
                val page = estimatePage - headVirtualPages - idx.estimateOffset
                charPos = if (page > 0) {
                    if (page < idx.pagesInChar.size) {
                        idx.txt2html(idx.pagesInChar[page])
                    } else {
                        Integer.MAX_VALUE
                    }
                } else {
                    0
                }
            } else {
                // Unpaginated chapters spread wordCount evenly over their estimated pages,
                // dividing first: wordCount 3000, estimatePage 10 and page 4 give 300 * 4 = 1200.
                // Pages from estimatePage - 1 onward give Integer.MAX_VALUE, which also keeps an
                // estimatePage of 0 or 1 away from the division.
                val page = estimatePage - headVirtualPages - idx.estimateOffset
                charPos = if (page > 0) {
                    if (page < idx.estimatePage - 1) {
                        idx.wordCount / idx.estimatePage * page
                    } else {
                        Integer.MAX_VALUE
                    }
                } else {
                    0
                }
            }
        }
        return Pair(uid, charPos)
    }

    override fun getPageString(page: Int): String {
        var content = ""

        val p = pages
        if (VirtualPage.isVirtualDataPage(page) || p == null) {
            return content
        }
        if (p.isNotEmpty() && page < p.size) {
            var start = p[page]
            val idx = buffer!!.getChapterIndexByPage(page)
            if (idx == null || !idx.isReady()) {
                return content
            }
            // On a chapter's first page with addPrefix set, the title prefix bytes are skipped so
            // that only body text is returned. The span ends at the next page's byte start, or at
            // maxSize on the last page, and the text then passes through the ReviewSummary
            // feature's replace.
            if (page == idx.pageOffset && paragraphConfig!!.addPrefix) {
                start += idx.prefixedLength
            }
            val end = if (page >= pageCount() - 1) buffer!!.maxSize else p[page + 1]

            content = Features.of(ReviewSummary::class.java)
                .replace(buffer!!.getContent(page, start, end - start, false))
        }
        return content
    }

    /**
     * Returns the used chapter whose estimated page range holds page, or null for head virtual
     * pages. It indexes allIndexes by each index's pos, so it relies on pos matching the chapter's
     * place in the used list.
     */
    override fun getEstimateChapter(page: Int): ChapterIndexInterface? {
        val heads = headVirtualPages
        if (page < heads) {
            return null
        }

        val p1 = page - heads
        val allIndexes = getUsedChapterIndexes()
        val idxs = ArrayDeque<ChapterIndexInterface>(allIndexes)
        while (true) {
            val idx = idxs.pollFirst() ?: return null
            val offset = idx.estimateOffset

            // The first chapter whose estimateOffset reaches p1 decides: on an exact match the
            // page is in that chapter, otherwise it is in the previous one. With offsets 0, 10 and
            // 25, p1 = 10 returns the second chapter, and p1 = 12 is settled at the third chapter
            // as its predecessor, the second. A first chapter that starts after p1 can't step back
            // and is passed over.
            if (offset >= p1) {
                val back = if (offset == p1) 0 else 1
                if (idx.pos - back >= 0 && back < allIndexes.size) {
                    return allIndexes[idx.pos - back]
                }
            }

            // Pages past the last chapter's start belong to it, so p1 = 30 with the offsets above
            // returns the third chapter. If the deque runs out first, the result is null.
            if (idx.pos == allIndexes.size - 1 && offset < p1) {
                return idx
            }
        }
    }

    /**
     * Reverse of getEstimateChapter's numbering. Tail virtual uids map to estimateCount, head ones
     * to their own page and other virtual uids to 0, while a chapter the buffer doesn't index
     * gives -1.
     */
    override fun currentEstimatePage(chapterUid: Int, page: Int): Int {
        if (VirtualPage.isVirtualUid(chapterUid)) {
            return if (VirtualPage.isTailVirtualUid(chapterUid)) {
                estimateCount
            } else if (VirtualPage.isHeadVirtualUid(chapterUid)) {
                VirtualPage.headVirtualUidToPage(this, chapterUid)
            } else {
                0
            }
        }
        val idx = buffer?.getChapter(chapterUid) ?: return -1
        return if (idx.isReady()) {
            // For a ready chapter, the page's offset within it is added to the chapter's estimated
            // start: page 43 with pageOffset 40, estimateOffset 38 and 2 head pages gives 43 - 40
            // + 38 + 2 = 43. An unready chapter reports its first estimated page.
            page - idx.pageOffset + idx.estimateOffset + headVirtualPages
        } else {
            idx.estimateOffset + headVirtualPages
        }
    }

    /**
     * Data char position of the page's first char; -1 for virtual pages, unindexed or unready
     * chapters, or a page outside its chapter.
     */
    override fun getCharPosInPage(page: Int): Int {
        if (VirtualPage.isVirtualDataPage(page)) {
            return -1
        }
        val chapterUid = getChapterUidByPage(page)
        val idx = buffer?.getChapter(chapterUid) ?: return -1
        if (idx.isReady()) {
            val pages = idx.pagesInChar
            val offset = page - idx.pageOffset
            if (offset < 0 || offset >= pages.size) {
                return -1
            }
            return idx.txt2html(pages[offset])
        }
        return -1
    }

    private fun getCharPosInNextPage(page: Int): Int {
        if (VirtualPage.isVirtualDataPage(page)) {
            return -1
        }
        val uid = getChapterUidByPage(page)
        val idx = buffer!!.getChapter(uid) ?: return -1
        if (!idx.isReady()) {
            return -1
        }
        val pagesInChar = idx.pagesInChar ?: return -1
        // The chapter's last page has no next page start, so the chapter's wordCount, converted to
        // a data position, serves as the exclusive end.
        if (page - idx.pageOffset == pagesInChar.size - 1) {
            return idx.txt2html(idx.wordCount)
        }
        val index = page + 1 - idx.pageOffset
        return if (index >= 0 && index < pagesInChar.size) {
            idx.txt2html(pagesInChar[page + 1 - idx.pageOffset])
        } else {
            -1
        }
    }

    /**
     * Guava's Range.closedOpen throws when the upper bound is below the lower one, so a next-page
     * value below the page start, such as -1, is replaced by start + 1. A start of 300 then gives
     * [300, 301).
     */
    override fun getCharPosRangeInPage(page: Int): Range<Int> {
        val charPosInPage = getCharPosInPage(page)
        val charPosInNextPage = getCharPosInNextPage(page)
        return Range.closedOpen(charPosInPage,
            if (charPosInNextPage < charPosInPage) charPosInPage + 1 else charPosInNextPage)
    }

    /**
     * Converts the inclusive UI range into byte offsets, moving the end one past uiEndInChar to
     * make it exclusive, and reads from the page that holds the start.
     */
    override fun getContent(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int, includingTitle: Boolean): String? {
        val page = getPageWithChapterAtLocalPosition(chapterUid, uiStartInChar)
        val start = this.charPosToBytePos(chapterUid, uiStartInChar)
        val end = this.charPosToBytePos(chapterUid, uiEndInChar + 1)
        return buffer!!.getContent(page, start, end - start, includingTitle)
    }

    // 取出内容，按需过滤上下标注释和翻译中不显示的文字
    private fun getContentExcludeRule(uiStartInChar: Int, uiEndInChar: Int, cssMap: CSSMap, translateMode: TranslateMode,
        chapterUid: Int, page: Int, includingTitle: Boolean, filterSupSub: Boolean,
        block: (Int, Int) -> Pair<Int, Int> = { start, end ->
            Pair(charPosToBytePos(chapterUid, start), charPosToBytePos(chapterUid, end))
        }): String {
        // Walks each UI char from start to end on the CSS map and cuts the text into runs, each
        // read by contentAction from the last cut to the current position. state records the kind
        // of run that is open: NO_FILTER for normal text, SUP_SUB for sub- or superscript text,
        // TRANSLATE for text the translate mode hides.
        val builder = StringBuilder()
        var lastFilterStartPos = uiStartInChar
        var state = FilterState.NO_FILTER

        // block maps a UI range to an exclusive byte range. Only the first run, the one starting
        // at uiStartInChar, may include the chapter title, and a null read adds an empty string.
        val contentAction = { start: Int, end: Int ->
            val convertPos = block(start, end)
            buffer!!.getContent(page, convertPos.first, convertPos.second - convertPos.first,
                includingTitle && lastFilterStartPos == uiStartInChar) ?: ""
        }

        for (pos in uiStartInChar..uiEndInChar) {
            cssMap.moveTo(pos, 1)
            val wrTranslate: CSS.WrTranslate? = cssMap.wrTranslate
            if (filterSupSub) {
                val align = cssMap.get(CSS.Text.VERTICAL_ALIGN) as CSS.VerticalAlign?
                if (align !== CSS.VerticalAlign.SUB && align !== CSS.VerticalAlign.SUPER
                    && wrTranslate?.isNeedShowInTranslate(translateMode) != false) {
                    // A visible char that is neither sub- nor superscript closes any filtered run.
                    // A SUP_SUB run is kept unless it contains the note character or matches
                    // pSuSubPattern, and a TRANSLATE run is dropped. So a superscript "[3]" is
                    // removed while a superscript "2" is kept.
                    if (state != FilterState.NO_FILTER) {
                        val content = contentAction(lastFilterStartPos, pos)
                        lastFilterStartPos = pos
                        if (state == FilterState.SUP_SUB && !content.contains("注")
                            && !pSuSubPattern.matcher(content).find()) {
                            builder.append(content)
                        }
                        state = FilterState.NO_FILTER
                    } else {
                        builder.append(contentAction(lastFilterStartPos, pos))
                        lastFilterStartPos = pos
                    }
                } else if (state == FilterState.NO_FILTER) {
                    // Entering a sub/super or hidden-translate char flushes the normal text before
                    // it and opens a filtered run. A char that the translate mode hides counts as
                    // TRANSLATE even when it is also sub- or superscript.
                    builder.append(contentAction(lastFilterStartPos, pos))
                    lastFilterStartPos = pos
                    state = if (wrTranslate?.isNeedShowInTranslate(translateMode) == false) {
                        FilterState.TRANSLATE
                    } else {
                        FilterState.SUP_SUB
                    }
                }
            } else if (wrTranslate?.isNeedShowInTranslate(translateMode) != false) {
                // Without sup/sub filtering, only a position whose translate style allows showing
                // flushes the run from the last cut up to it; other positions make no cut.
                builder.append(contentAction(lastFilterStartPos, pos))
                lastFilterStartPos = pos
            }
        }
        // The run after the last cut reaches uiEndInChar + 1. An open SUP_SUB run follows the same
        // keep rule as above, and every other state, TRANSLATE included, appends it.
        if (lastFilterStartPos < uiEndInChar + 1) {
            val content = contentAction(lastFilterStartPos, uiEndInChar + 1)
            if (state == FilterState.SUP_SUB) {
                if (!content.contains("注") && !pSuSubPattern.matcher(content).find()) {
                    builder.append(content)
                }
            } else {
                builder.append(content)
            }
        }
        return builder.toString()
    }

    override fun getContentInChar(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int, includingTitle: Boolean): String {
        return kotlin.run {
            val page = getPageWithChapterAtLocalPosition(chapterUid, uiStartInChar)
            val map = styles?.get(chapterUid)
            val mode = TranslateHelper.showingTranslateMode(book)
            // The filtered path runs when the chapter has a CSS map and the translate mode needs
            // filtering. It turns sup/sub filtering off and widens each run through
            // ReviewSummary.injectRange. The walker's exclusive end becomes inclusive with end - 1
            // for injectRange and exclusive again with + 1 for the byte conversion.
            val content = if (map != null && !mode.isNotNeedFilterContent) {
                getContentExcludeRule(uiStartInChar, uiEndInChar, map, mode, chapterUid, page, includingTitle, false) { start, end ->
                    val injectRange = Features.of(ReviewSummary::class.java)
                        .injectRange(start, end - 1)

                    val startPos = this.charPosToBytePos(chapterUid, injectRange[0])
                    val endPos = this.charPosToBytePos(chapterUid, injectRange[1] + 1)
                    Pair(startPos, endPos)
                }
            } else {
                // Unfiltered path: the whole range is widened once and read in one piece. Both
                // paths then go through replace and Caches.wrapIgnoreChar.
                val injectRange = Features.of(ReviewSummary::class.java)
                    .injectRange(uiStartInChar, uiEndInChar)

                val startPos = this.charPosToBytePos(chapterUid, injectRange[0])
                val endPos = this.charPosToBytePos(chapterUid, injectRange[1] + 1)
                buffer!!.getContent(page, startPos, endPos - startPos, includingTitle)
            }
            Caches.wrapIgnoreChar(Features.of(ReviewSummary::class.java)
                .replace(content))
        }
    }

    override fun getContentPureChar(chapterUid: Int, uiStartInChar: Int, uiEndInChar: Int, len: Int, includingTitle: Boolean): String {
        val page = getPageWithChapterAtLocalPosition(chapterUid, uiStartInChar)
        // A reversed range is read as len chars from the start, so start 100 with len 5 gives end
        // 104. Unlike getContentInChar, no ReviewSummary widening or replacement is applied.
        val uiEnd = if (uiEndInChar < uiStartInChar) uiStartInChar + len - 1 else uiEndInChar
        val content : String
        val map = styles?.get(chapterUid)
        val mode = TranslateHelper.showingTranslateMode(book)
        if (map == null || mode.isNotNeedFilterContent) {
            val start = this.charPosToBytePos(chapterUid, uiStartInChar)
            val end = this.charPosToBytePos(chapterUid, uiEnd + 1)
            content = buffer!!.getContent(page, start, end - start, includingTitle)
        } else {
            content = getContentExcludeRule(uiStartInChar, uiEnd, map, mode, chapterUid, page, includingTitle, false)
        }
        return content
    }

    override val contentSearch: ContentSearch? get() {
        return this.callback.contentSearch
    }

    override val autoRead: AutoRead? get() {
        return this.callback.autoRead
    }

    /**
     *  @param page 页码
     */
    override fun getBackground(page: Int): Background {
        // Backgrounds are read only for a ready chapter when the config shows them, using the body
        // background at the page's first UI char from pageInterval. A result is returned only when
        // an image URL is present, so a colour alone gives noBackground().
        val idx = buffer!!.getChapterIndexByPage(page)
        if (idx != null && idx.isReady() && readConfig.showBackGround) {
            val charInterval = pageInterval(page)[0]
            val map = styles!!.get(idx.id)
            val backgroundColor: Int = map.getBodyBackground(CSS.Background.BACKGROUND_COLOR, charInterval, 0)
            val images: Array<String>? = map.getBodyBackground(CSS.Background.BACKGROUND_IMAGE, charInterval, null)
            val filterColor: Int = map.getBodyBackground(CSS.Background.BACKGROUND_FILTER, charInterval, 0)

            val url: String? = images?.getOrNull(0)
            if (!url.isNullOrEmpty()) {
                return Background(backgroundColor, url, filterColor)
            }
            Background.noBackground()
        }
        return Background.noBackground()
    }

    override val bestBookMarkAction: BestBookMarkAction? get() {
        return this.callback.bestBookMarkAction
    }

    override val bookmarkAction: BookmarkAction? get() {
        return this.callback.bookmarkAction
    }

    override val KOLReviewAction: KOLReviewAction? get() {
        return this.callback.kolReviewAction
    }

    override val lastPageAction: LastPageAction? get() {
        return this.callback.lastPageAction
    }

    override val myReviewAction: MyReviewAction? get() {
        return this.callback.myReviewAction
    }

    override val noteAction: NoteAction? get() {
        return this.callback.noteAction
    }

    override val pageViewAction: PageViewAction? get() {
        return this.callback.pageViewAction
    }

    override val recommendAction: RecommendAction? get() {
        return this.callback.recommendAction
    }

    override val referenceAction: ReferenceAction? get() {
        return this.callback.referenceAction
    }

    override val reviewAction: ReviewAction? get() {
        return this.callback.reviewAction
    }

    override val underlineAction: UnderlineAction? get() {
        return this.callback.underlineAction
    }

    override fun getChapter(chapterUid: Int): Chapter? {
        return WRKotlinService.of(ChapterService::class.java).getChapter(bookId, chapterUid)
    }

    /**
     * Chapter metadata by uid: -1 gives firstChapter and non-real uids give null.
     */
    override fun getChapterBatch(chapterUid: Int): Chapter? {
        if (chapterUid == -1) {
            return firstChapter
        }
        if (!isRealChapterUid(chapterUid)) {
            return null
        }
        val chapterBatchs = this.chapterBatchs
        var idx: Chapter? = chapterBatchs[chapterUid]
        // A uid missing from a non-empty list triggers a crash report and one refetch of the
        // chapter list. If the uid is still missing, it goes into noExistChapterUids so later
        // calls skip the refetch. Uid 0 never refetches.
        if (idx == null && chapterBatchs.size() > 0 && !noExistChapterUids.contains(chapterUid) && chapterUid != 0) {
            WRCrashReport.reportToRDM("chapterUid not exist uid:$chapterUid bookId:" + bookId)
            chapters = WRKotlinService.of(ChapterService::class.java).getChapters(bookId)
            idx = chapters!![chapterUid]
            if (idx == null) {
                noExistChapterUids.add(chapterUid)
            }
        }
        return idx
    }

    /**
     * Loads the chapter list from ChapterService on first use and again whenever the cached array
     * is empty; clearChapterInfo() sets it to null to force a reload.
     */
    override val chapterBatchs: SparseArray<Chapter> get() {
        if (chapters != null) {
            if (chapters!!.size() == 0) {
                chapters = WRKotlinService.of(ChapterService::class.java)
                    .getChapters(bookId)
            }
        } else {
            chapters = WRKotlinService.of(ChapterService::class.java)
                .getChapters(bookId)
        }
        return chapters!!
    }

    override fun getChapterCSSMap(chapterUid: Int): CSSMap? {
        return styles?.get(chapterUid)
    }

    override fun getChapterComments(chapterUid: Int): Int {
        return if (reviewAction != null) reviewAction!!.getChapterComment(chapterUid) else 0
    }

    /**
     * 根据 chapterUid 获取对应的章索引信息
     */
    override fun getChapterIndex(chapterUid: Int): ChapterIndexInterface? {
        return buffer?.let { it.getChapter(chapterUid) }
    }

    override fun getChapterFileFailed(chapterUid: Int): Int {
        checkChapterUid(chapterUid)
        return chapterFailed[chapterUid]
    }

    override fun getCountOfChapterFailedToLoad(chapterUid: Int): Int {
        ValidateHelper.assertInDebug(String.format("getCountOfChapterFailedToLoad bookId[%s], chapterUid[%d]", bookId, chapterUid),
            chapterUid != Int.MIN_VALUE && chapterUid != -1)
        return failedToLoadInfo[chapterUid]
    }

    override fun getWxExpiredAutoBuyFailedToLoad(chapterUid: Int): Int {
        checkChapterUid(chapterUid)
        return wxExpiredFailedToLoad[chapterUid]
    }

    override fun getChapterNeedPayInfo(chapterUid: Int): ChapterNeedPayInfo? {
        return chapterNeedPayInfo[chapterUid]
    }

    override fun getChapterReview(chapterUid: Int): ChapterFakeReview? {
        return if (reviewAction != null) reviewAction!!.getChapterReview(chapterUid) else null
    }

    override fun getChapterStatus(chapterUid: Int): VirtualPage {
        checkChapterUid(chapterUid)
        return kotlin.run {
            // The checks run in priority order and the first match wins: book updating, virtual
            // uids, sold out, trial limit, failed auto-buy, file or load failures, pay info, index
            // not ready, then costly chapters. For example, a chapter with a load failure reports
            // ERROR even when pay info is also set for it.
            if (isBookUpdating) {
                return VirtualPage.BOOK_HEADER_LOADING
            }
            if (VirtualPage.isVirtualUid(chapterUid)) {
                if (!storage.isChapterListDownload(bookId)) {
                    return VirtualPage.BOOK_HEADER_LOADING
                }
                return VirtualPage.uid(chapterUid)!!
            }
            val idx = getChapterBatch(chapterUid)
            val paid = isChapterPaid(chapterUid)
            val isFree = (BookHelper.isLimitedFree(book) || (idx != null && !BookHelper.isChapterCostMoney
                (book, idx.chapterIdx, idx.price, idx.paid)))
            // In a sold-out book, an unpaid costly chapter is SOLDOUT. A free chapter is SOLDOUT
            // only when it isn't downloaded and incChapterUidSoldOut has marked it.
            if (BookHelper.isSoldOut(book)) {
                if (!paid && isFree.not()) {
                    return VirtualPage.SOLDOUT
                }
                if (isFree && !isChapterDownload(chapterUid) && soldOutUids.contains(chapterUid)) {
                    return VirtualPage.SOLDOUT
                }
            }
            if (BookHelper.isTrailPaperBook(book) && getChapterSeq(chapterUid) > book.maxFreeChapter) {
                return VirtualPage.TRIAL
            }
            if (getWxExpiredAutoBuyFailedToLoad(chapterUid) > 0) {
                return VirtualPage.PAY
            }
            if (getChapterFileFailed(chapterUid) > 0) {
                return VirtualPage.ERROR
            }
            if (getCountOfChapterFailedToLoad(chapterUid) > 0) {
                return VirtualPage.ERROR
            }
            if (isChapterNeedPay(chapterUid)) {
                return VirtualPage.PAY
            }
            if (!isChapterIndexReady(chapterUid)) {
                return VirtualPage.LOADING
            }
            // The index was found ready above, so checkMemberShip turns PAY into READ when
            // membership covers the whole book and otherwise leaves PAY.
            if (idx != null && BookHelper.isChapterCostMoney(book, idx.chapterIdx, idx.price, idx.paid)) {
                return checkMemberShip(chapterUid, VirtualPage.PAY)
            }
            if (isChapterIndexReady(chapterUid)) {
                return VirtualPage.READ
            }
            if (!isChapterLoading(chapterUid)) VirtualPage.UNLOAD else VirtualPage.LOADING
        }
    }

    /**
     * With book-level free reading, a ready index gives READ and an unready one gives LOADING,
     * except that SOLDOUT stays SOLDOUT. Without it, def is returned unchanged.
     */
    private fun checkMemberShip(chapterUid: Int, def: VirtualPage): VirtualPage {
        var stauts = def
        if (MemberShipPresenter.canBookFreeReading(book, bookExtra)) {
            if (isChapterIndexReady(chapterUid)) {
                stauts = VirtualPage.READ
            } else {
                stauts = if (def == VirtualPage.SOLDOUT) VirtualPage.SOLDOUT else VirtualPage.LOADING
            }
        }
        return stauts
    }

    override fun getTitleLength(chapterUid: Int): Int {
        val idx = buffer!!.getChapter(chapterUid)
        return if (idx != null) idx.prefixLengthInChar else 0
    }

    override fun incChapterUidSoldOut(chapterUid: Int) {
        checkChapterUid(chapterUid)
        soldOutUids.add(chapterUid)
    }

    /**
     * Failure counters start at 0 and grow by one per call. getChapterStatus treats any positive
     * count as an ERROR or PAY page until the matching clear method deletes the entry.
     */
    override fun incCountOfChapterFailedToLoad(chapterUid: Int) {
        checkChapterUid(chapterUid)
        failedToLoadInfo.put(chapterUid, failedToLoadInfo.get(chapterUid) + 1)
    }

    override fun incCountOfChapterFileFailed(chapterUid: Int) {
        checkChapterUid(chapterUid)
        chapterFailed.put(chapterUid, chapterFailed.get(chapterUid) + 1)
    }

    override fun incCountOfWxExpiredAutoBuyFailedToLoad(chapterUid: Int) {
        checkChapterUid(chapterUid)
        wxExpiredFailedToLoad.put(chapterUid, wxExpiredFailedToLoad.get(chapterUid) + 1)
    }

    override fun initPages(): IntArray? {
        return buffer!!.pages
    }

    override val isAnyChapterReady: Boolean get() {
        return getUsedChapterIndexes().any { it.isReady() }
    }

    override fun isChapterInfoLoadFailed(): Boolean {
        return isChapterInfoLoadFailed
    }

    override fun isEPub(): Boolean {
        return !isTxt
    }

    override fun isFirstChapter(chapterUid: Int): Boolean {
        return firstChapter != null && firstChapter!!.chapterUid == chapterUid
    }

    override val isFirstChapterReady: Boolean get() {
        return firstChapter != null && isChapterIndexReady(firstChapter!!.chapterUid)
    }

    override fun isLastChapter(chapterUid: Int): Boolean {
        return chapterIndexes.size > 0 && chapterIndexes[chapterIndexes.size - 1].id == chapterUid
    }

    override val isLayoutVertically: Boolean get() {
        return readConfig.isLayoutVertically
    }

    /**
     * Cached after the first success. It picks the chapter with the smallest chapterIdx, skipping
     * EPUB chapters titled with either cover title. A null result is stored but not returned from
     * the cache, so it is computed again on the next call.
     */
    override val firstChapter: Chapter? get() {
        firstChapterCache?.let { return it }
        var chapter: Chapter? = null
        val chapterBatchs = this.chapterBatchs
        for (i in 0 until chapterBatchs.size()) {
            val candidate = chapterBatchs.get(chapterBatchs.keyAt(i))
            val title = candidate.title
            if (BookHelper.isEPUB(book) && !Strings.isNullOrEmpty(title)) {
                if (title == "封面") {
                    continue
                }
                if (title!!.lowercase() == "cover") {
                    continue
                }
            }
            if (chapter == null || candidate.chapterIdx < chapter.chapterIdx) {
                chapter = candidate
            }
        }
        firstChapterCache = chapter
        return chapter
    }

    /**
     * UI char offset of the current node within its chapter: the page's char start, plus the
     * prefix length on later pages, plus charOffsetInPage. The chapter's first page, or a page
     * outside its range, uses pagesInChar[0] without the prefix.
     */
    override fun charOffsetInChapter(page: Int): Int {
        val idx = buffer!!.getChapterIndexByPage(page)
        if (idx != null && idx.pagesInChar.isNotEmpty()) {
            val start = if (page > idx.pageOffset && page - idx.pageOffset < idx.pagesInChar.size) {
                idx.pagesInChar[page - idx.pageOffset] + idx.prefixLengthInChar
            } else {
                idx.pagesInChar[0]
            }
            return start + charOffsetInPage
        }
        return 0
    }

    override fun iterator(page: Int): ParagraphIterator {
        val maxSize = if (page >= pageCount() - 1) {
            buffer!!.maxSize
        } else {
            Math.min(buffer!!.maxSize, pages!![page + 1])
        }
        val chapterReady = buffer!!.isChapterReady(page)
        // Resets the per-page paragraph state before layout. setNode() then advances it one
        // paragraph at a time, starting from the page's byte start in lastPos.
        charOffsetInPage = 0
        lastNodeLength = 0
        range = 0
        lastPos = pages?.getOrNull(page) ?: 0
        val chapterUid = buffer!!.getChapterUidByPage(page)
        // The prefix style and link highlights are written into the chapter's CSS map before any
        // paragraph is produced, so they are already present in the styles that setNode attaches.
        setPrefixStyleForTxt(chapterUid)
        highlightLink(chapterUid)
        val isEnBook = isEnLanguage(book.language)
        // The translate mode comes from the chapter's typeset config, so paragraphs follow the
        // mode the chapter was laid out with. If that value is missing or its conversion throws,
        // the book's current showing mode is used.
        val translateMode = runCatching {
            buffer!!.getChapter(chapterUid)?.config?.translateMode?.toTranslateMode()
        }.getOrNull() ?: TranslateHelper.showingTranslateMode(book)

        // Paragraphs are measured for the book's language; a page whose chapter is not ready
        // yields none.
        return WRReaderCursorIterator(isEnBook, chapterReady, this, maxSize, page, translateMode)
    }

    override fun obtainNode(position: Int, measureContext: NodeMeasureContext): Paragraph {
        return Paragraph(measureContext)
    }

    /**
     * Returns the page's UI char interval [start, end) within its chapter, counting the title
     * prefix when addPrefix is on. Virtual pages, unindexed chapters and unpaginated chapters give
     * [0, 0], and out-of-range pages are clamped to the chapter's first or last page.
     */
    override fun pageInterval(page: Int): IntArray {
        if (VirtualPage.isVirtualDataPage(page)) {
            return intArrayOf(0, 0)
        }
        val idx = buffer!!.getChapterIndexByPage(page) ?: return intArrayOf(0, 0)
        var p = page - idx.pageOffset
        val pagesInChar = idx.pagesInChar
        if (pagesInChar == null || pagesInChar.isEmpty()) {
            return intArrayOf(0, 0)
        }
        if (p >= pagesInChar.size) {
            p = pagesInChar.size - 1
        }
        if (p < 0) {
            WRLog.log(6, "WRReaderCursor", "WRReaderCursor pageInterval,p < 0, currentPage:" + page
                + ",idx.getPageOffset()" + idx.pageOffset + ",page:" + page + ",chapterUid:" + idx.id)
            p = 0
        }
        val prefixLength = if (paragraphConfig!!.addPrefix) idx.prefixLengthInChar else 0
        val start: Int
        val end: Int
        // The first page starts at its raw char start and counts the prefix only in end; later
        // pages shift both bounds. With prefix 12, pagesInChar [0, 400, 800] and wordCount 1000,
        // the three pages give [0, 412), [412, 812) and [812, 1012). A start above end is only
        // logged.
        if (page == idx.pageOffset) {
            start = pagesInChar[p]
            end = (if (p == pagesInChar.size - 1) idx.wordCount else pagesInChar[p + 1]) + prefixLength
            if (start > end) {
                try {
                    WRLog.log(3, "WRReaderCursor", "WRReaderCursorImpl pageInterval1 : " + page + "; " + start + "/" + end
                        + "; " + p + "; " + pagesInChar.size + "; " + idx.wordCount + "; "
                        + (if (p < pagesInChar.size - 1) pagesInChar[p + 1] else -1))
                    WeTeX.WTLog.ossLog("page_interval_exception")
                } catch (e: Exception) {
                    WRLog.log(3, "WRReaderCursor", "pageInterval err:$e")
                }
            }
        } else {
            start = pagesInChar[p] + prefixLength
            end = (if (p == pagesInChar.size - 1) idx.wordCount else pagesInChar[p + 1]) + prefixLength
            if (start > end) {
                try {
                    WRLog.log(3, "WRReaderCursor", "WRReaderCursorImpl pageInterval2 : " + page + "; " + start + "/" + end
                        + "; " + p + "; " + pagesInChar.size + "; " + idx.wordCount + "; "
                        + (if (p < pagesInChar.size - 1) pagesInChar[p + 1] else -1))
                    WeTeX.WTLog.ossLog("page_interval_exception")
                } catch (e: Exception) {
                    WRLog.log(3, "WRReaderCursor", "pageInterval err2:$e")
                }
            }
        }
        return intArrayOf(start, end)
    }

    override fun nextChapterUid(chapterUid: Int): Int {
        // In quote-only mode, the used list holds at most the one chapter added by reload() and is
        // searched linearly; normal mode steps forward by the index's pos. Int.MIN_VALUE means
        // there is no next chapter.
        if (isOnlyQuoteChapter) {
            var index = -1
            val size = chapters().size
            for (i in 0 until size) {
                if (chapters()[i].id == chapterUid && i < chapters().size - 1) {
                    index = i + 1
                    break
                }
            }
            return if (index != -1) chapters()[index].id else Int.MIN_VALUE
        }
        val idx = buffer!!.getChapter(chapterUid)
        if (idx != null) {
            val pos = idx.pos + 1
            if (pos < chapters().size) {
                return chapters()[pos].id
            }
        }
        return Int.MIN_VALUE
    }

    override fun previousChapterUid(chapterUid: Int): Int {
        if (isOnlyQuoteChapter) {
            var index = -1
            val size = chapters().size
            for (i in 0 until size) {
                if (chapters()[i].id == chapterUid && i > 0) {
                    index = i - 1
                    break
                }
            }
            return if (index != -1) chapters()[index].id else Int.MIN_VALUE
        }
        // Normal mode steps back by the index's pos. Int.MIN_VALUE is returned when there is no
        // earlier chapter or the buffer doesn't index the uid.
        val idx = buffer!!.getChapter(chapterUid)
        if (idx != null) {
            val pos = idx.pos - 1
            if (pos >= 0 && pos < chapters().size - 1) {
                return chapters()[pos].id
            }
        }
        return Int.MIN_VALUE
    }

    override fun readConfig(): ReadConfigInterface = readConfig

    /**
     * Synchronized, and it must run before the cursor is used. It rebuilds the index lists,
     * paragraph config, style cursor, buffer and line deques, then calls the base reload.
     */
    @Synchronized
    override fun reload() {
        val start = System.currentTimeMillis()

        // Book info is refreshed and bookFormat resolved first, because checkBookFormatChange
        // below compares them.
        updateBookInfo()

        isTxt = !BookHelper.isEPUB(book)
        // Pending storage for this book is flushed before the chapter list is read.
        PendingStorage.getInstance().flush(storage, bookId)

        // A changed format empties both index lists, so the book shows no chapters until a later
        // reload. Otherwise the stored list is copied into fresh copy-on-write lists and its size
        // is recorded in KVBook; a failure while recording is ignored.
        if (checkBookFormatChange()) {
            chapterIndexes = Lists.newArrayList()
            onlyQuoteChapterIndexes = Lists.newArrayList()
        } else {
            val cs = storage.listChapter(bookId)
            try {
                KVBook(bookId).let {
                    it.chapterSize = cs.size
                    it.update()
                }
            } catch (e : Exception) {}

            chapterIndexes = CopyOnWriteArrayList<ChapterIndexInterface>()
            onlyQuoteChapterIndexes = CopyOnWriteArrayList<ChapterIndexInterface>()
            chapterIndexes.addAll(cs)
            // The quote-only list takes only the chapter matching quoteOnlyRead, so
            // setOnlyQuoteChapter and setQuoteOnlyReadChapterUid must be called before reload for
            // quote-only reading to find its chapter.
            if (isOnlyQuoteChapter) {
                for (chapterIndex in cs) {
                    if (chapterIndex.id == quoteOnlyRead) {
                        onlyQuoteChapterIndexes.add(chapterIndex)
                        break
                    }
                }
            }
        }

        // paragraphConfig has to exist before the buffer is built, since the buffer reads
        // addPrefix from it, and the style delegate returns it.
        paragraphConfig = ParagraphConfig.generateConfig(readConfig, book)
        WeTeX.WTLog.log(4, "WRReaderCursor", "mBookId:${bookId} reload chapterSize:${chapterIndexes.size}")

        // The delegate reads buffer only when it is called, so it sees the buffer assigned further
        // down. It gives font level -1 for an unready chapter or one without a font size, and
        // empty style ids for an unindexed one.
        styles = CSSCursor(bookId, storage, object : CSSCursor.CSSCursorDelegate {
            override fun getFontLevel(chapterUid: Int): Int {
                val chapter = buffer?.getChapter(chapterUid)
                return if (chapter != null && chapter.isReady()) {
                    chapter.config?.fontSize ?: -1
                } else {
                    -1
                }
            }

            override fun getParagraphConfig(): ParagraphConfigInterface? {
                return this@WRReaderCursorImpl.paragraphConfig
            }

            override fun getStyleIds(chapterUid: Int): IntArray {
                return buffer?.getChapter(chapterUid)?.styleIds ?: IntArray(0)
            }
        }, book.language)

        // The buffer is built over the used list, so quote-only mode and EPUB cover hiding also
        // shape pagination. The line deques then start with every line start on the right and none
        // on the left, as for a walk from the beginning of the buffer.
        buffer = PageCursorWindow(storage, getUsedChapterIndexes(), book, paragraphConfig!!.addPrefix)
        buffer!!.useInBackground = useInBackground
        rightLines = ArrayDeque<Int>(buffer!!.lines)
        leftLine = ArrayDeque<Int>()
        reviews.clear()
        super.reload()
        val cost = System.currentTimeMillis() - start
        KVLog.LogicError.cursor_reload_time.report(value = cost, count = 1000)
        WRLog.log(4, "WRReaderCursor", "reload cost:" + cost + "ms")
    }

    override fun saveLastRead(page: Int, pageOffset: Int, updateTime: Date?): Int {
        val chapterUid = buffer!!.getChapterUidByPage(page)
        val maxPage = pages?.size ?: 0
        var pos = 0
        // When the page is past the real pages and its uid isn't real, the position comes from the
        // last real page (maxPage - 1) relative to that uid's index, if the buffer indexes one;
        // otherwise it is 0.
        if (!isRealChapterUid(chapterUid) && page >= maxPage) {
            val idx = buffer!!.getChapter(chapterUid)
            if (idx != null && idx.isReady() && idx.pagesInChar.size != 0) {
                val p = maxPage - 1 - idx.pageOffset
                if (p >= 0 && p < idx.pagesInChar.size) {
                    pos = idx.txt2html(idx.pagesInChar[maxPage - 1 - idx.pageOffset])
                }
            }
            storage.saveLastRead(bookId, chapterUid, idx?.sequence ?: -2, pos, pageOffset, updateTime)
        } else if (isRealChapterUid(chapterUid)) {
            val idx = buffer!!.getChapter(chapterUid)
            if (idx != null && idx.isReady() && idx.pagesInChar.size != 0) {
                val p = page - idx.pageOffset
                if (p >= 0 && p < idx.pagesInChar.size) {
                    pos = idx.txt2html(idx.pagesInChar[p])
                }
            }
            storage.saveLastRead(bookId, chapterUid, idx?.sequence ?: -2, pos, pageOffset, updateTime)
        } else {
            // Other virtual data pages save their decoded uid with sequence -1 and position 0, and
            // any remaining pages save nothing. The return value is the data position that was
            // saved.
            if (VirtualPage.isVirtualDataPage(page)) {
                storage.saveLastRead(bookId, VirtualPage.data2uid(page), -1, 0, pageOffset, updateTime)
            }
        }
        return pos
    }

    override fun setBookUpdated() {
        isBookUpdating = false
    }

    override fun setBookUpdating() {
        isBookUpdating = true
    }

    override fun setChapterInfoLoadFailed() {
        isChapterInfoLoadFailed = true
    }

    override fun setChapterLoading(chapterUid: Int, isLoading: Boolean) {
        checkChapterUid(chapterUid)
        loadingInfo.put(chapterUid, isLoading)
    }

    /**
     * A null info throws here. clearChapterNeedPayInfo lifts the requirement by storing null,
     * which get() returns, so isChapterNeedPay becomes false.
     */
    override fun setChapterNeedPayInfo(chapterUid: Int, chapterNeedPayInfo: ChapterNeedPayInfo?) {
        if (chapterNeedPayInfo == null) {
            throw IllegalArgumentException("setChapterNeedPayInfo chapterUid:$chapterUid")
        }
        this.chapterNeedPayInfo.put(chapterUid, chapterNeedPayInfo)
    }

    /**
     * @param position 段落起始位置
     * @param page 页码
     */
    override fun setNode(position: Int, page: Int, node: Paragraph?) {
        // leftLine and rightLines split the buffer's line start offsets around the cursor: left
        // holds the starts at or before position in ascending order, and right holds the later
        // ones. Moving entries between them lets paragraphs be visited forward or backward without
        // rescanning. With lines [0, 120, 300] and position 150, left becomes [0, 120] and right
        // [300].
        while (leftLine!!.peekLast() != null && leftLine!!.peekLast() > position) {
            rightLines!!.addFirst(leftLine!!.pollLast())
        }

        while (rightLines!!.peek() != null && rightLines!!.peek() <= position) {
            leftLine!!.add(rightLines!!.poll())
        }
        lastPos = position

        node!!.setPos(position)
        node.setPosInChar(charOffsetInChapter(page))
        val end = pages?.getOrNull(page + 1) ?: buffer!!.maxSize
        val pageRight = rightLines!!.peek() ?: buffer!!.maxSize
        range = Math.min(end, pageRight) - position

        lastNodeLength = buffer!!.getChars(node, position, page, range)

        node.setLength(range)
        // EOP is set when the page end reaches or passes the next line start, and BOP when
        // position equals the last line start at or before it, or 0 when there is none. In the
        // example, 260 < 300 gives no EOP and 150 != 120 gives no BOP; position 120 would be BOP.
        node.setEOP(end >= pageRight)
        node.setBOP(position == (leftLine!!.peekLast() ?: 0))
        node.setStyles(styles!!.get(buffer!!.getChapterUidByPage(page)))
    }

    override fun setOnlyQuoteChapter(onlyQuoteChapter: Boolean) {
        this.isOnlyQuoteChapter = onlyQuoteChapter
    }

    override fun setQuoteOnlyReadChapterUid(quoteOnlyRead: Int) {
        this.quoteOnlyRead = quoteOnlyRead
    }

    override fun setSegmenter(segmenter: ContentSegment) {
        mSegmenter = segmenter
    }

    /**
     * Synchronized with reload(), which copies the flag into every new buffer, so the setting
     * survives rebuilds.
     */
    @Synchronized
    fun setUseInBackground() {
        useInBackground = true

        buffer?.useInBackground = true
    }

    override fun viewContainer(): BasePageContainer {
        return this.callback.viewContainer
    }

    override fun updateChapterPaid(chapterUid: Int) {
        chapters?.get(chapterUid)?.paid = true
    }

    override fun clearChapterNeedPayInfo(chapterUid: Int) {
        chapterNeedPayInfo.put(chapterUid, null)
    }

    /**
     * Clears both the pay info and the failed auto-buy counter for each uid, so neither makes
     * getChapterStatus report PAY for it.
     */
    override fun clearChapterNeedPayInfo(chapterUid: IntArray) {
        chapterUid.forEach {
            clearChapterNeedPayInfo(it)
            clearWxExpiredAutoBuyFailedToLoad(it)
        }
    }

    override fun clearWxExpiredAutoBuyFailedToLoad(chapterUid: Int) {
        checkChapterUid(chapterUid)
        wxExpiredFailedToLoad.delete(chapterUid)
    }

    override fun clearChapterFailedToLoad(chapterUid: Int) {
        checkChapterUid(chapterUid)
        failedToLoadInfo.delete(chapterUid)
    }

    override fun clearChapterFileFailedCount(chapterUid: Int) {
        checkChapterUid(chapterUid)
        chapterFailed.delete(chapterUid)
    }

    override fun clearAllPagePayInfo() {
        chapterNeedPayInfo.clear()
        wxExpiredFailedToLoad.clear()
    }

    // 清除内部缓存
    override fun clearInnerCache() {
        chapterNeedPayInfo.clear()
        failedToLoadInfo.clear()
        loadingInfo.clear()
        // Dropping bookFormat makes the next reload fetch the format again before it checks for a
        // format change.
        bookFormat = null
    }

    override fun clearChapterInfo() {
        this.chapters = null
    }

    override fun clearChapterInfoLoad() {
        isChapterInfoLoadFailed = false
    }

    override fun close() {
        buffer!!.close()
    }

    /**
     * Head virtual pages plus the buffer's estimate; before the first reload only the head pages
     * count. totalEstimateCount is the same sum but needs the buffer.
     */
    override val estimateCount: Int get() {
        return buffer?.estimateCount?.plus(headVirtualPages) ?: headVirtualPages
    }

    override val headVirtualPages: Int get() {
        return VirtualPage.headVirtualPages(this)
    }

    override val totalEstimateCount: Int get() {
        return buffer!!.estimateCount + headVirtualPages
    }

    private fun updateBookInfo() {
        val reloadEnabled: Boolean = Features.get(FeatureUpdateBookInfoReload::class.java)
        // The callback refresh runs off the main thread, and on the main thread only when
        // FeatureUpdateBookInfoReload is enabled.
        if (reloadEnabled || Looper.myLooper() != Looper.getMainLooper()) {
            callback.updateBookInfo()
        }
        // bookFormat is resolved once until clearInnerCache drops it. It uses the format
        // ChapterService reports and falls back to book.format.
        if (Strings.isNullOrEmpty(bookFormat)) {
            bookFormat = WRKotlinService.of(ChapterService::class.java).getBookFormatForReaderCursor(bookId)
            if (Strings.isNullOrEmpty(bookFormat)) {
                bookFormat = book.format
            }
        }
    }

    /**
     * A change means both formats are known and differ. Watchers are told only when no book update
     * is in progress, but reload treats the format as changed either way.
     */
    private fun checkBookFormatChange(): Boolean {
        if (!Strings.isNullOrEmpty(bookFormat) && !Strings.isNullOrEmpty(book.format) && bookFormat != book.format) {
            if (!isBookUpdating) {
                Watchers.of(BookVersionUpdateWatcher::class.java).bookFormatChange(bookId)
            }
            return true
        }
        return false
    }

    /**
     * With addPrefix on, passes the index's prefix and title lengths to initPrefixForRawText for
     * this chapter.
     */
    private fun setPrefixStyleForTxt(chapterUid: Int) {
        val buffer = buffer!!.getChapter(chapterUid)
        if (paragraphConfig!!.addPrefix && buffer != null) {
            styles!!.initPrefixForRawText(chapterUid, buffer.prefix.length,
                buffer.title.length)
        }
    }

    private fun highlightLink(chapterUid: Int) {
        highlightUrl(chapterUid)
        highlightMail(chapterUid)
        highlightBookTitle(chapterUid)
    }

    private fun highlightMail(chapterUid: Int) {
        val isHighLightMail: Boolean = Features.get(FeatureHighLightMail::class.java)
        if (isHighLightMail && (mSegmenter != null)) {
            mSegmenter!!.getAllEmail(bookId, chapterUid)?.let each@{

                // getAllEmail returns flat pairs of inclusive start and end positions, and an
                // empty or odd-length array is ignored. The pair (40, 59) highlights 20 chars
                // starting at 40.
                if (it.isEmpty() || it.size % 2 != 0) {
                    return@each
                }
                for (i in it.indices step 2) {
                    styles!!.highlightMail(chapterUid, it[i], it[i + 1] - it[i] + 1)
                }
            }
        }
    }

    private fun highlightBookTitle(chapterUid: Int) {
        val isHighLightBookTitle: Boolean = Features.get(FeatureHighLightReadingBookTitle::class.java)
        if (isHighLightBookTitle && mSegmenter != null) {
            mSegmenter!!.getAllBookTitle(bookId, chapterUid)?.let {
                if (it.isEmpty() || it.size % 2 != 0) {
                    return
                }

                var index = 0
                while (index < it.size) {
                    // 书名号也一并高亮
                    val extraLength = 2
                    // Each pair is widened by one char on each side: (10, 15) styles from 9 for 15
                    // - 10 + 1 + 2 = 8 chars.
                    styles!!.highlightBookTitle(chapterUid, it[index] - 1, it[index + 1] - it[index] + 1 + extraLength)
                    index += 2
                }
            }
        }
    }

    /**
     * URL highlighting has no feature switch; it runs whenever a segmenter is set and uses the
     * same inclusive pair format.
     */
    private fun highlightUrl(chapterUid: Int) {
        mSegmenter?.getAllUrl(bookId, chapterUid)?.let {
            if (it.isEmpty() || it.size % 2 != 0) {
                return
            }

            var i = 0
            while (i < it.size) {
                styles!!.highlightUrl(chapterUid, it[i], it[i + 1] - it[i] + 1)
                i += 2
            }
        }
    }

    /**
     * Compares the update time stored with the typeset index against the chapter metadata's update
     * time. Any missing piece counts as a match, and a mismatch is logged.
     */
    private fun isChapterIndexNoMatch(chapterUid: Int): Boolean {
        val chapter = this.buffer!!.getChapter(chapterUid) ?: return false
        val config = chapter.config ?: return false
        val indexTime = config.updateTime ?: return false
        val chapterBatch = getChapterBatch(chapterUid) ?: return false
        val isNoMatch = chapterBatch.updateTime != null && chapterBatch.updateTime!!.compareTo(indexTime) != 0
        if (isNoMatch) {
            WRLog.log(6,
                "WRReaderCursor", "index content not match, uid:" + chapterUid + " indexTime:" + indexTime + " contentTime:" + chapterBatch.updateTime)
        }
        return isNoMatch
    }

    /**
     * Books sold as one unit use the book-level paid flag; other books use the chapter's own flag,
     * which is false when the chapter is unknown.
     */
    private fun isChapterPaid(chapterUid: Int): Boolean {
        return if (BookHelper.isBuyUnitBook(book)) {
            BookHelper.isPaid(book)
        } else {
            getChapterBatch(chapterUid)?.paid ?: false
        }
    }

    private fun isParagraphSpaceChanged(idx: ChapterSettingInterface?): Boolean {
        val b1 = idx?.enableLineSpace
        val b2 = storage.setting.paragraphSpaceEnabled
        val b3 = idx?.enableTextIndent
        val b4 = storage.setting.isIndentFirstLine

        WRLog.log(4, "WRReaderCursor", "isParagraphSpaceChanged $b1,$b2, isTextIndentChanged $b3,$b4")

        // Without a stored config, the index is compared as if paragraph spacing were off, so it
        // counts as changed only when the setting is on. b1 to b4 are read only for the log line.
        return if (idx == null) {
            !storage.setting.paragraphSpaceEnabled
        } else {
            idx.enableLineSpace != storage.setting.paragraphSpaceEnabled
        }
    }

    private fun isTextIndentChanged(idx: ChapterSettingInterface?): Boolean {
        val b1 = idx?.enableTextIndent
        val b2 = storage.setting.isIndentFirstLine

        WRLog.log(4, "WRReaderCursor", "isTextIndentChanged $b1,$b2")

        // Without a stored config, only an enabled first-line indent counts as a change.
        return if (idx == null) {
            !storage.setting.isIndentFirstLine
        } else {
            idx.enableTextIndent != storage.setting.isIndentFirstLine
        }
    }

    /**
     * Forces typesetting for an unready index, or when content time, indent, paragraph spacing or
     * translate mode differ from the index's config. Otherwise storage.setting decides, or a
     * font-size difference between the chapter's language and the book's does.
     */
    override fun isChapterNeedTypeSetting(chapterUid: Int): Boolean {
        val idx = buffer!!.getChapter(chapterUid) ?: return false
        val isEnBook = isEnLanguage(book.language)

        val res = if (idx.isReady()
            && (!isChapterIndexNoMatch(chapterUid) && !isTextIndentChanged(idx.config)
                && !isParagraphSpaceChanged(idx.config) && !isTranslateModeChanged(idx.config))) {
            storage.setting.isChapterNeedTypeSetting(idx, paragraphConfig!!, isEnBook) || chapterNeedTypeSetting(idx, isEnBook)
        } else {
            true
        }
        WRLog.log(4, "WRReaderCursor", "isChapterNeedTypeSetting res :" + res + " ,chapterUid :" + chapterUid)
        return res
    }

    private fun isTranslateModeChanged(idx: ChapterSettingInterface?): Boolean {
        val mode = TranslateHelper.showingTranslateMode(book)

        WRLog.log(4, "WRReaderCursor", "translateMode:" + mode.name + ",config.translateMode:" + idx?.translateMode)

        // Compared by enum name against the string stored in the config. With no config, only a
        // mode that shows translations counts as a change.
        return if (idx == null) {
            mode.isShowTranslate
        } else {
            mode.name != idx.translateMode
        }
    }

    /**
     * A chapter whose language class differs from the book's needs retypesetting only when the
     * font size setting maps to different sp values for the two classes.
     */
    private fun chapterNeedTypeSetting(chapter: ChapterIndexInterface, isEnBook: Boolean): Boolean {
        val isEng = isEnLanguage(chapter.config.language)
        if (isEng != isEnBook) {
            return FontSizeService.getFontSizeInSp(storage.setting.fontSize, isEnBook) != FontSizeService.getFontSizeInSp(storage.setting.fontSize, isEng)
        }
        return false
    }

    /**
     * Passes the uid check to ValidateHelper.assertInDebug; the message names getChapterStatus
     * whichever method calls it.
     */
    private fun checkChapterUid(chapterUid: Int) {
        ValidateHelper.assertInDebug(String.format("getChapterStatus bookId[%s], chapterUid[%d]", bookId, chapterUid),
            chapterUid != Int.MIN_VALUE && chapterUid != -1)
    }

    /**
     * Falls back to the first used chapter when there is no buffer or the buffer doesn't index the
     * uid; the result is null only when the used list is empty.
     */
    private fun safeGetChapter(chapterUid: Int) : ChapterIndexInterface? {
        val chapterList = getUsedChapterIndexes()
        if (buffer == null) {
            return if (chapterList.isEmpty()) null else chapterList[0]
        }
        val baseChapterIndexInterface = buffer!!.getChapter(chapterUid)
        return if (baseChapterIndexInterface == null && chapterList.size > 0) {
            chapterList[0]
        } else {
            baseChapterIndexInterface
        }
    }

    // 以选区为中心，向前、向后各扩展到第二个句末标点或换行处
    private fun findWrappedSelectedRange(chapterIndex: ChapterIndex, pageIndex: Int, startPos: Int, endPos: Int): Array<String> {
        val result = arrayOf("", "")
        val pages = chapterIndex.pages ?: return result

        var page = pageIndex
        var start = startPos
        var sentenceCount = 0
        var before: MutableList<String>? = null
        // Backward pass: reads from the page start to start and scans right to left. sentenceCount
        // carries across pages, so the stop may fall on an earlier page. For "x. y. z", the second
        // '.' from the right is at index 1, so head is " y. z".
        while (page >= 0 && page < pages.size) {
            val pageStart = pages[page] + chapterIndex.actualOffset + chapterIndex.prefixedLength
            val content = buffer!!.getContent(page, pageStart, start - pageStart, false)
            if (content == null) {
                result[0] = ""
                break
            }
            var i = content.length - 1
            while (i >= 0) {
                val c = content[i]
                // && binds tighter than ||, so a newline stops the scan without being counted,
                // while punctuation stops it only once ++sentenceCount reaches 2.
                if (c == '\n' || (c == '.' || c == '。' || c == '!' || c == '！' || c == '?' || c == '？') && ++sentenceCount >= 2) {
                    break
                }
                i--
            }
            // No stop on this page: the whole text is kept and the scan moves to the previous
            // page, reading up to the current page's start.
            if (i < 0) {
                page--
                if (before == null) {
                    before = ArrayList()
                }
                before.add(content)
                start = pageStart
                continue
            }
            val head = content.substring(i + 1)
            if (before == null) {
                result[0] = head
                break
            }
            // Pages were collected going backward, so they are appended in reverse after head to
            // restore reading order.
            val builder = StringBuilder(head)
            for (index in before.size - 1 downTo 0) {
                builder.append(before[index])
            }
            result[0] = builder.toString()
            break
        }

        page = pageIndex
        var end = endPos
        sentenceCount = 0
        var after: MutableList<String>? = null
        // Forward pass from endPos to each page's end; the last page ends at the chapter length
        // plus the same offsets.
        while (page >= 0 && page < pages.size) {
            val pageEnd = if (page == pages.size - 1) {
                chapterIndex.actualOffset + chapterIndex.length + chapterIndex.prefixedLength
            } else {
                pages[page + 1] + chapterIndex.prefixedLength + chapterIndex.actualOffset
            }
            val content = buffer!!.getContent(page, end, pageEnd - end, false)
            if (content == null) {
                result[0] = ""
                break
            }
            var i = 0
            while (i < content.length) {
                val c = content[i]
                if (c == '\n' || (c == '.' || c == '。' || c == '!' || c == '！' || c == '?' || c == '？') && ++sentenceCount >= 2) {
                    break
                }
                i++
            }
            if (i >= content.length) {
                page++
                if (after == null) {
                    after = ArrayList()
                }
                after.add(content)
                end = pageEnd
                continue
            }
            // A stopping punctuation mark is kept but a stopping newline is not: for "a. b. c" the
            // tail is "a. b.".
            val tail = content.substring(0, i + (if (sentenceCount >= 2) 1 else 0))
            if (after == null) {
                result[1] = tail
                return result
            }
            val builder = StringBuilder()
            for (part in after) {
                builder.append(part)
            }
            result[1] = builder.append(tail).toString()
            return result
        }
        return result
    }

    /**
     * The kind of run getContentExcludeRule has open.
     */
    private enum class FilterState {
        NO_FILTER, SUP_SUB, TRANSLATE
    }

    companion object {

        /**
         * Rejects Int.MIN_VALUE, which next/previousChapterUid return when there is no chapter;
         * -1, which getChapterBatch maps to the first chapter; the no-chapter-data value
         * -2147483647 from getChapterUidByPage; -2147483646; and virtual page uids.
         */
        @JvmStatic
        fun isRealChapterUid(uid: Int): Boolean {
            return uid != Int.MIN_VALUE && uid != -1 && uid != -2147483647 && uid != -2147483646 && !VirtualPage.isVirtualUid(uid)
        }
    }

    /**
     * Default ReviewSummary: leaves ranges unchanged and replaces image and chapter-end
     * placeholders, using each HTMLTags holder as a regex.
     */
    open class AbstractReviewSummary : ReviewSummary {
        override fun injectRange(uiStartInChar: Int, uiEndInChar: Int): IntArray {
            return intArrayOf(uiStartInChar, uiEndInChar)
        }

        override fun replace(content: String): String {
            val withImage = Regex(HTMLTags.image.holder()).replace(content, HTMLTags.image.replacement())
            return Regex(HTMLTags.chapterlast.holder()).replace(withImage, HTMLTags.chapterlast.replacement())
        }
    }

    class ReplaceByString : AbstractReviewSummary() {
        override fun toString(): String {
            return "替换为[插图]"
        }
    }

    class ReplaceByContext : AbstractReviewSummary() {
        private var injected = false

        /**
         * A collapsed range (start == end) is widened to 10 chars before and 20 after, so 500..500
         * becomes 490..520. Callers convert the result with charPosToBytePos, which maps a
         * negative start to byte 0.
         */
        override fun injectRange(uiStartInChar: Int, uiEndInChar: Int): IntArray {
            if (uiStartInChar == uiEndInChar) {
                injected = true
                return intArrayOf(uiStartInChar - 10, uiEndInChar + 20)
            }

            return super.injectRange(uiStartInChar, uiEndInChar)
        }

        override fun replace(content: String): String {
            val replaced = super.replace(content)
            // Once a collapsed range has been seen, newlines become spaces. injected is never
            // reset in this class, so later replace calls on the same instance do the same.
            return if (injected) replaced.replace("\n".toRegex(), " ") else replaced
        }

        override fun toString(): String {
            return "前后取一句"
        }
    }
}
