/*
 * Maps a book's chapters onto one flat byte address space, where each chapter may carry a prefix
 * (the styled title block) ahead of its text, and serves page-sized slices of that space. The init
 * block walks the chapters once to compute each chapter's offsets, the page start table, the line
 * start positions and estimated page counts. Reads go through getChars, which keeps a window of up
 * to capacity + 1 pages of bytes and their per-page indexes in buffer and indexByPage. On a miss
 * it either swaps in a window staged in bufferBackup or refills synchronously through fillWindow.
 * It then schedules preFillWindow on a background scheduler to stage the neighbouring window for
 * the next miss.
 */
package com.tencent.calvaza.reader.cursor

import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray

import com.google.common.primitives.Ints
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.domain.Paragraph
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.storage.ReaderStorageInterface
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.util.ArrayDeque
import java.util.BitSet
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.ceil
import kotlin.text.Charsets

import rx.Observable

/**
 * When addPrefix is false, init zeroes every chapter's prefixedLength, so all prefix offsets stay
 * 0 and positions cover chapter text only.
 */
class PageCursorWindow(
    val storage: ReaderStorageInterface,
    val chapters: List<ChapterIndexInterface>,
    book: Book,
    private val addPrefix: Boolean
) : Closeable {
    /**
     * Entry k holds the index arrays of page offsetPage + k, as returned by storage.getIndex, or
     * EMPTY_INDEXES for a chapter that isn't ready.
     */
    private val indexByPage: ArrayList<Array<IntArray>> = ArrayList(MAX_BUFFERED_SIZE)
    private val EMPTY_INDEXES = arrayOf<IntArray>()
    var position = 0
        private set
    /**
     * Init lowers this to pages.size, so a book of 5 pages gets capacity 5 instead of 8; a window
     * spans at most capacity pages past its first page.
     */
    private var capacity = MAX_BUFFERED_SIZE

    /**
     * 保存章节起始、标题和各行的位置
     */
    val lines = ArrayDeque<Int>()

    /**
     * 保存所有页的起始位置，已就绪章节取Chapter的页码，未就绪章节只占一页
     */
    var pages = intArrayOf(0)
    /**
     * Set for each page of a ready chapter and cleared for the single placeholder page of an
     * unready one; indexed like pages.
     */
    private val chapterReady = BitSet() // 每页所在章节是否已就绪

    /**
     * 所有章节的总长度（包括前缀）
     */
    val maxSize: Int

    /**
     * 保存到每个Chapter为止的前缀累计长度
     */
    private val prefixOffsets: IntArray = IntArray(chapters.size)

    /**
     * 保存到每个Chapter为止的累计字数
     */
    private val wordCountOffsets: IntArray = IntArray(chapters.size)
    private val chaptersMap = SparseArray<ChapterIndexInterface>()
    /**
     * Filled in increasing page order during init, which is what SparseIntArray.append needs to
     * stay sorted.
     */
    private val pageToChapter = SparseIntArray()
    private var buffer: ByteArray? = null
    private var bufferBackup: ByteArray? = null

    /**
     * 对应buffer[0]字节在文件中的位置
     */
    private var offset = 0

    /**
     * 对应bufferBackup[0]字节在文件中的位置
     */
    private var offsetBackup = 0

    // 当前buffer对应的页码
    private var offsetPage = 0
    // 当前bufferBackup对应的页码
    private var offsetPageBackup = 0
    private val bookWordCount: Int
    private val bookId: String
    val estimateCount: Int
    var useInBackground = false
    /**
     * Lets only one preFillWindow run at a time; getChars also won't swap in the backup while it
     * is set, because the backup may still be under construction.
     */
    private val preFilling = AtomicBoolean()

    // 临时的index
    private val indexByPageBackup = ArrayList<Array<IntArray>>(MAX_BUFFERED_SIZE)

    /**
     * Builds the same window that fillWindow would for position, but writes into the backup
     * fields, so the current buffer stays usable while this runs off the main thread.
     */
    private fun preFillWindow(position: Int) {
        // getAndSet claims the flag atomically; a concurrent caller returns at once rather than
        // waiting.
        if (preFilling.getAndSet(true)) {
            return
        }
        val maxSize = maxSize
        var start = position
        if (start > 0) {
            start -= getTitleOffset(-1)
        }
        // End of the last page in the prefix-free coordinates that actualPage uses: the total size
        // minus the cumulative prefix of all chapters.
        val lastActualChapterMax = maxSize - prefixOffsets[prefixOffsets.size - 1]
        var i = 0
        var j = pages.size - 1
        var idx = -1
        // Binary search for the page whose range [actualPage(m), actualPage(m + 1)) holds start.
        // For example, with actual starts 0, 100, 250, an end of 400 and start 260, it settles on
        // page 2.
        while (i <= j) {
            val m = (i + j) ushr 1
            val mStart = actualPage(m)
            val mEnd = if (m + 1 == pages.size) lastActualChapterMax else actualPage(m + 1)
            if (start >= mEnd) {
                i = m + 1
                continue
            }
            if (start < mStart) {
                j = m - 1
                continue
            }
            idx = m
            break
        }
        // If start lies outside every page, nothing is staged and the flag is released.
        if (idx < 0) {
            preFilling.set(false)
            return
        }
        var firstPage = idx
        // Extends the window backwards over pages of ready chapters, but only while pre > idx -
        // capacity / 4. With capacity 8 and idx 10, this allows page 9 only.
        while (firstPage > 0) { // page before is should be in memory chapter and nearby
            val pre = firstPage - 1
            if (isChapterReady(pre) && pre > idx - capacity / 4) {
                firstPage = pre
            } else {
                break
            }
        }
        offsetBackup = pages[firstPage]
        // Converts the page start into storage coordinates by removing the cumulative prefix
        // before it. The length runs to the start of page firstPage + capacity, or to the end of
        // the book.
        val start3 = offsetBackup - getTitleOffset(firstPage)
        val length2 = (if (firstPage + capacity < pages.size - 1) actualPage(
                firstPage + capacity) else lastActualChapterMax) - start3
        val chapterIdx = getChapterIndexByPage(firstPage)
        if (chapterIdx == null) {
            preFilling.set(false)
            return
        }
        // Tells storage, per chapter id, whether the window opens on that chapter's first page
        // with prefixes enabled.
        var preload = SparseBooleanArray()
        preload.put(chapterIdx.id, isBeginOfChapter(firstPage) && addPrefix)
        // The storage read and the assignment happen under the same monitor as the @Synchronized
        // readers, so getChars cannot run while bufferBackup is being replaced.
        synchronized(this@PageCursorWindow) {
            bufferBackup = storage.getContent(bookId, chapters, chapterIdx.pos, start3, length2, preload,
                    addPrefix)
        }
        offsetPageBackup = firstPage
        indexByPageBackup.clear()

        // 从起始页开始填充index，最多capacity + 1页
        val max = Math.min(firstPage + capacity, pages.size - 1) + 1
        var count2 = max - firstPage
        // Walks chapters from the window's first chapter. Each chapter spans pageOffset to
        // pageOffset + max(pages.size, 1), so an unready chapter covers one page. After a chapter
        // is handled, firstPage jumps to the next chapter's first page.
        for (i2 in chapterIdx.pos until chapters.size) {
            val idxc = chapters[i2]
            val maxc = idxc.pageOffset + Math.max(idxc.pages.size, 1)
            if (firstPage >= idxc.pageOffset && firstPage < maxc) {
                if (idxc.isReady()) {
                    val end2 = Math.min(maxc - firstPage, count2)
                    indexByPageBackup.addAll(storage.getIndex(bookId, idxc,
                        firstPage - idxc.pageOffset, end2))
                    count2 -= end2
                } else {
                    indexByPageBackup.add(EMPTY_INDEXES)
                }
                if (count2 <= 0) {
                    break
                }
                firstPage = maxc
            }
        }
        preFilling.set(false)
    }

    /**
     * Page start in storage coordinates. For example, with pages[3] = 500 and a title offset of
     * 40, it returns 460.
     */
    fun actualPage(page: Int): Int {
        return pages[page] - getTitleOffset(page)
    }

    /**
     * Synchronous refill of buffer, offset, offsetPage and indexByPage around position, with the
     * same search and extent as preFillWindow.
     */
    fun fillWindow(position: Int, page: Int) {
        // Off the main thread without useInBackground, this only logs an assertion and then
        // carries on with the refill.
        if (Thread.currentThread().id != Looper.getMainLooper().thread.id && !useInBackground) {
            WeTeX.WTLog.ossLog("threading_exception")
            WRLog.assertLog(TAG,
                    "PageCursorWindow fillWindow not in main thread1 : $page; $position; $offsetPage", Exception()
            )
        }
        val maxSize = maxSize
        var start = position
        if (start > 0) {
            start -= getTitleOffset(page)
        }
        val lastActualChapterMax = maxSize - prefixOffsets[prefixOffsets.size - 1]
        var i = 0
        var j = pages.size - 1
        var idx = -1
        while (i <= j) {
            val m = (i + j) ushr 1
            val mStart = actualPage(m)
            val mEnd = if (m + 1 == pages.size) lastActualChapterMax else actualPage(m + 1)
            if (start >= mEnd) {
                i = m + 1
                continue
            }
            if (start < mStart) {
                j = m - 1
                continue
            }
            idx = m
            break
        }
        // A position on no page leaves the previous window in place.
        if (idx < 0) {
            return
        }
        var firstPage = idx
        while (firstPage > 0) { // page before is should be in memory chapter and nearby
            val pre = firstPage - 1
            if (isChapterReady(pre) && pre > idx - capacity / 4) {
                firstPage = pre
            } else {
                break
            }
        }
        offset = pages[firstPage]
        val start3 = offset - getTitleOffset(firstPage)
        val length2 = (if (firstPage + capacity < pages.size - 1) actualPage(
                firstPage + capacity) else lastActualChapterMax) - start3
        String.format("fillBuffer from page: %d->page: %d, start=%d, length=%d", firstPage,
                Math.min(firstPage + capacity, pages.size - 1), start3, length2)
        val chapterIdx = getChapterIndexByPage(firstPage)
        if (chapterIdx == null) return
        val preload = SparseBooleanArray()
        preload.put(chapterIdx.id, (isBeginOfChapter(firstPage) && addPrefix))
        buffer = storage.getContent(bookId, chapters, chapterIdx.pos, start3, length2, preload,
                addPrefix)
        offsetPage = firstPage
        indexByPage.clear()

        // 从起始页开始填充index，最多capacity + 1页
        val max = Math.min(firstPage + capacity, pages.size - 1) + 1
        var count2 = max - firstPage
        for (i2 in chapterIdx.pos until chapters.size) {
            val idxc = chapters[i2]
            val maxc = idxc.pageOffset + Math.max(idxc.pages.size, 1)
            if (firstPage >= idxc.pageOffset && firstPage < maxc) {
                if (idxc.isReady()) {
                    val end2 = Math.min(maxc - firstPage, count2)
                    indexByPage.addAll(storage.getIndex(bookId, idxc,
                        firstPage - idxc.pageOffset, end2))
                    count2 -= end2
                } else {
                    indexByPage.add(EMPTY_INDEXES)
                }
                if (count2 <= 0) {
                    break
                }
                firstPage = maxc
            }
        }
    }

    fun getChapter(chapterUid: Int): ChapterIndexInterface? {
        return chaptersMap[chapterUid]
    }

    /**
     * 读取指定位置的字符到paragraph，返回读取的字符数
     */
    @Synchronized
    fun getChars(paragraph: Paragraph, position: Int, page: Int, length: Int): Int {
        var len = length
        // Clamps the request to the bytes left before maxSize.
        len = Math.min(len, maxSize - position)
        val buffer = buffer
        // A miss is any of these: no buffer yet, a request running past the buffer's end, or a
        // request starting before offset.
        if (buffer == null || position + len - offset > buffer.size || offset > position) {
            // -1 means the read moved backwards, before the current window.
            val next = if (offset > position) -1 else 1
            if (bufferBackup == null || preFilling.get()) {
                fillWindow(position, page)
            } else if (offsetBackup <= position && position + len - offsetBackup <= bufferBackup!!.size) { // offset在起点前面或者一样 且 复制buffer内容多于需求长度
                offset = offsetBackup
                offsetPage = offsetPageBackup
                this.buffer = bufferBackup
                // Copies the entries rather than sharing the list, because the next prefill clears
                // indexByPageBackup.
                indexByPage.clear()
                indexByPage.addAll(indexByPageBackup)
            } else {
                fillWindow(position, page)
            }
            // Moving back, this is one byte before the window; moving forward, one byte past its
            // end. For example, offset 1000 and a 500-byte buffer give 1501.
            val nextStart =
                if (next == -1) offset - 1 else (if (this.buffer == null) 0 else offset + this.buffer!!.size + 1)

            // If the prefill fails, bufferBackup is dropped so the next miss refills
            // synchronously; the error is reported and then swallowed.
            Observable.fromCallable {
                preFillWindow(nextStart)
            }
                .subscribeOn(WRSchedulers.background())
                .doOnError {
                    bufferBackup = null
                    WRCrashReport.reportToRDM("chapter para changed but read last index stop prefill")
                }
                .onErrorResumeNext(Observable.empty())
                .subscribe()
        }
        moveTo(position)
        // The second getChars checks the window again, records the position and decodes the bytes.
        paragraph.buffer = getChars(position, page, len)
        return paragraph.buffer.size
    }

    @Synchronized
    fun getChars(position: Int, page: Int, length: Int): CharArray {
        var len = length
        len = Math.min(len, maxSize - position)
        val buffer = buffer
        if (buffer == null || position + len - offset > buffer.size || offset > position) {
            fillWindow(position, page)
        }
        moveTo(position)
        val buf = this.buffer ?: return CharArray(0)
        return if (position - offset >= buf.size || position - offset < 0) {
            CharArray(0)
        } else {
            // The slice is cut by byte count, so the decoded text may hold fewer chars than len.
            val l = Math.max(0, Math.min(len, buf.size - (position - offset)))
            String(buf, position - offset, l, Charsets.UTF_8).toCharArray()
        }
    }

    /**
     * 根据页码获取该页面所在的章节
     */
    fun getChapterIndexByPage(page: Int): ChapterIndexInterface? {
        return getChapter(getChapterUidByPage(page))
    }

    fun getChapterUidByPage(page: Int): Int {
        // Returns -1 (NOT_FOUND) when the page has no entry.
        return pageToChapter[page, -1]
    }

    /**
     * Reads a page range straight from storage, bypassing the window. When the range starts inside
     * the chapter's prefix on its first page and includingTitle is set, the prefix and title text
     * are rebuilt in front of the content.
     */
    fun getContent(page: Int, start: Int, length: Int, includingTitle: Boolean): String {
        val chapter = getChapter(pageToChapter[page])
        if (chapter == null) {
            WRLog.log(Log.WARN, TAG, "getContent idx:null curPage:" + page + ", chapter:" + pageToChapter.get(page))
            return ""
        }

        // Converts start to the chapter's storage coordinates by removing its cumulative prefix,
        // floored at 0.
        var targetOffset = Math.max(0, start - prefixOffsets[chapter.pos])
        var len = length
        // If the range starts inside the prefix, reading begins at the chapter's text and len
        // loses the prefix bytes still ahead. For example, prefixedLength 30, an offset of 10 into
        // the page and length 100 give len 80.
        if (chapter.pageOffset == page && start - pages[page] < (if (addPrefix) chapter.prefixedLength else 0)) {
            targetOffset = chapter.offset

            //页面范围扣除头部title的部分
            len = Math.max(0, length - ((if (addPrefix) chapter.prefixedLength else 0) - (start - pages[page])))
        }
        val content = storage.getContent(bookId, chapters, chapter.pos, targetOffset,
            len, SparseBooleanArray(), false)
        if (chapter.pageOffset == page && start - pages[page] < (if (addPrefix) chapter.prefixedLength else 0) && includingTitle) {
            // The value is 2 when start falls inside the prefix bytes and 1 when it falls in the
            // title that follows them.
            val titleOffset = if (start - pages[page] < chapter.prefix.toByteArray(Charsets.UTF_8).size) 2 else 1
            val out = ByteArrayOutputStream(length + titleOffset)
            // Writes the rest of the prefix, a newline, as much of the title as length allows, and
            // a trailing newline when length reaches past the title.
            if (titleOffset > 1) {
                val prefixOffset = start - pages[page]
                val prefix = chapter.prefix.toByteArray(Charsets.UTF_8)
                val preLen = Math.min(prefixOffset + length, prefix.size) - prefixOffset
                //preLen 小于 prefix.length
                out.write(chapter.prefix.toByteArray(Charsets.UTF_8), prefixOffset, preLen)
                val remain = length + 0 - preLen
                val titleLen = Math.min(remain, chapter.title.toByteArray(Charsets.UTF_8).size) - 0
                if (titleLen > 0) {
                    out.write('\n'.code)
                }
                out.write(chapter.title.toByteArray(Charsets.UTF_8), 0, titleLen)
                if (remain > chapter.title.toByteArray(Charsets.UTF_8).size) {
                    out.write('\n'.code)
                }
            } else {
                // Start is already past the prefix, so copying begins partway into the title.
                val titleOffset1 = start - pages[page] - chapter.prefix.toByteArray(Charsets.UTF_8).size
                val end = titleOffset1 + length
                val titleLen = Math.min(end, chapter.title.toByteArray(Charsets.UTF_8).size) - titleOffset1
                out.write(chapter.title.toByteArray(Charsets.UTF_8), titleOffset1, titleLen)
                if (end > chapter.title.toByteArray(Charsets.UTF_8).size) {
                    out.write('\n'.code)
                }
            }
            return String(out.toByteArray(), Charsets.UTF_8) + String(content, Charsets.UTF_8)
        }
        return String(content, Charsets.UTF_8)
    }

    @Synchronized
    fun getIndex(page: Int): Array<IntArray> {
        val realIdx = page - offsetPage
        if (indexByPage.size > realIdx && realIdx >= 0) {
            return indexByPage[realIdx]
        } else {
            if (realIdx < 0) {
                WRLog.assertLog(TAG,
                        "PageCursorWindow getIndex error : $realIdx=$page-$offsetPage", Exception())
                WeTeX.WTLog.ossLog("page_cursor_window_index_exception")
            }
            return arrayOf()
        }
    }

    /**
     * 根据章节get到当前pages的页码，如果未找到则返回-1
     */
    fun getPageByChapter(chapter: Int): Int {
        val chapterIndex = getChapter(chapter)
        return chapterIndex?.pageOffset ?: -1
    }

    /**
     * Returns the cumulative prefix bytes to subtract from pages[page]. On a chapter's first page
     * that is the prefix total of earlier chapters; later pages also include the chapter's own
     * prefix. For example, with prefixOffsets [20, 45], chapter 1's first page gives 20 and its
     * later pages give 45.
     */
    fun getTitleOffset(page: Int): Int {
        val curChapter = chaptersMap[pageToChapter[page]]
        if (curChapter == null) {
            WRLog.log(Log.WARN, TAG, "getTitleOffset index null " + "curChapter" + pageToChapter[page])
            return 0
        }
        return if (curChapter.pageOffset == page) { //章节开始一页 记录当前章节最开始的内容长度，包括上一章节的样式
            if (page == 0) 0 else prefixOffsets[curChapter.pos - 1]
        } else { //非章节开始一页，索引从上一章节最终内容长度开始算起，所以把上一章节包括样式的变换扣除了
            prefixOffsets[curChapter.pos]
        }
    }

    /**
     * 当前页是否为章节开头一页
     */
    fun isBeginOfChapter(page: Int): Boolean {
        // Outside the mapped range, only page 0 counts as a chapter start.
        return if (page > 0 && page < pageToChapter.size()) {
            pageToChapter[page] != pageToChapter[page - 1]
        } else page == 0
    }

    fun isChapterReady(page: Int): Boolean {
        return chapterReady[page]
    }

    /**
     * 当前页是否为章节结束一页
     */
    fun isEndOfChapter(page: Int): Boolean {
        // The last mapped page counts as a chapter end; pages beyond the range do not.
        return if (page < pageToChapter.size() - 1) {
            pageToChapter[page] != pageToChapter[page + 1]
        } else page == pageToChapter.size() - 1
    }

    override fun close() {
    }

    init {
        this.bookId = book.bookId
        val pgs = ArrayDeque<Int>()
        var idx = 0
        var readyPageCount = 0
        var readyWordCount = 0
        var wordCount = 0
        var estimate = 0
        var pageCount = 0
        var pageIdx = 0
        var lastChapterEnd = 0
        chapters.forEach {
            // offset is the running sum of chapter text lengths, without any prefixes.
            it.offset = pageIdx
            pageIdx += it.length

            chaptersMap.append(it.id, it)
            wordCount += it.wordCount

            // Clearing these before they are summed keeps lastChapterEnd and prefixOffsets free of
            // prefixes.
            if (!addPrefix) {
                it.prefixedLength = 0
                it.setPrefixedLengthInChar(0)
            }
            lastChapterEnd += it.length + it.prefixedLength

            val chapterStart = it.offset
            it.pos = idx
            it.actualOffset = it.offset + pageCount
            it.actualLength = it.length + it.prefixedLength
            pageCount += it.prefixedLength
            // Cumulative prefix bytes up to and including this chapter.
            prefixOffsets[idx] = pageCount

            if (!addPrefix) {
                it.prefixedLength = 0
                it.setPrefixedLengthInChar(0)
            }
            wordCountOffsets[idx] = wordCount
            val pages = it.pages
            // pageOffset is the index in pages of this chapter's first page.
            it.pageOffset = pgs.size
            if (it.isReady()) {
                readyPageCount += pages!!.size
                readyWordCount += it.wordCount
                estimate += pages.size
                it.estimatePage = pages.size
                for (i in pages.indices) {
                    pageToChapter.append(pgs.size, it.id)
                    chapterReady.set(pgs.size, true)
                    // A chapter's first page skips only earlier prefixes, so its own prefix sits
                    // at its start; later pages add that prefix too. For example, prefixes 20
                    // before and 15 own with chapterStart 1000 give 1020 for page 0 and, with
                    // pages[1] = 300, 1335 for page 1.
                    pgs.add(
                            (if (i == 0) (if (idx == 0) 0 else prefixOffsets[idx - 1]) else pageCount)
                                    + chapterStart
                                    + pages[i])
                    if (idx > 0 && i == 0) {
                        lines.add(pgs.peekLast())
                    }
                }
            } else {
                // An unready chapter gets one placeholder page at its start.
                pageToChapter.append(pgs.size, it.id)
                chapterReady.set(pgs.size, false)
                pgs.add((if (idx == 0) 0 else prefixOffsets[idx - 1]) + chapterStart)
                if (idx > 0) {
                    lines.add(pgs.peekLast())
                }
            }
            if (addPrefix) {
                // Records where the title begins (its bytes end at the chapter text) and where the
                // text begins.
                lines.add(prefixOffsets[idx] + chapterStart - it.title.toByteArray(Charsets.UTF_8).size)
                lines.add(prefixOffsets[idx] + chapterStart)
            }

            for (line in it.lines) {
                lines.add(prefixOffsets[idx] + chapterStart + line)
            }
            idx++
        }
        // Integer average of words per page over ready chapters; it is 0 when none are ready.
        val avg = if (readyPageCount > 0) readyWordCount / readyPageCount else 0
        var page = 0
        chapters.forEach {
            it.estimateOffset = page

            // Unready chapters get ceil(wordCount / avg) pages, at least 1; for example, 2500
            // words at avg 600 gives 5. In trial paper books, chapters past maxFreeChapter keep
            // their existing estimatePage.
            if (!it.isReady() && avg > 0) {
                if (!BookHelper.isTrailPaperBook(book) || it.sequence <= book.maxFreeChapter) {
                    val estimatePage = Math.max(1, ceil(it.wordCount / avg.toDouble()).toInt())
                    it.estimatePage = estimatePage
                    estimate += estimatePage
                }
            }
            page += it.estimatePage
        }
        // With no estimate at all, each chapter counts as one page, so offsets run 0, 1, 2 and so
        // on.
        if (estimate == 0) {
            chapters.forEach {
                it.estimateOffset = estimate
                estimate++
            }
        }
        this.estimateCount = estimate
        pages = Ints.toArray(pgs)
        capacity = Math.min(pages.size, capacity)
        this.maxSize = lastChapterEnd
        this.bookWordCount = wordCount
        String.format("maxSize=%d, offset=%d, capacity=%d", maxSize, page, capacity)
    }

    /**
     * set cursor to absolute position
     */
    fun moveTo(position: Int): Int {
        // Throws for any position at or past maxSize except 0, so an empty book can still move to
        // 0.
        if (position > 0 && position >= maxSize) {
            throw IndexOutOfBoundsException(
                    String.format("cannot move to position %d >= max %d", position, maxSize))
        }
        this.position = position
        return position
    }

    fun printPageChapter(): String {
        return pageToChapter.toString()
    }

    companion object {
        private const val TAG = "NodeBuffer"
        const val NOT_FOUND = -1
        const val MAX_BUFFERED_SIZE = 8
    }
}
