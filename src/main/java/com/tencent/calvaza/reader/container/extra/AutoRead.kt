/*
 * Runs the reader's auto-read mode in one of two ways. A vertical layout with KVAutoRead
 * colorIndex 0 scrolls smoothly at a speed-derived rate, and every other case highlights
 * sentence-sized chunks one at a time. In sentence mode, startNewPageAutoRead cuts the visible
 * pages into SentenceAutoRead items in currentSentences, and calSentenceTime gives each one a
 * duration. beginAutoRead's coroutine then highlights each item, waits, and moves to the next page
 * when the queue runs dry. Pause reasons are OR-ed into mPauseAttr by checkPauseAutoRead and
 * cleared by checkResumeAutoRead, and reading resumes only once none remain; the watchers bound in
 * init must be unbound by exitReader.
 */
package com.tencent.calvaza.reader.container.extra

import android.os.SystemClock
import android.text.TextPaint
import android.util.Log
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.feature.FeatureAutoReadReport
import com.tencent.calvaza.kvDomain.generate.KVAutoRead
import com.tencent.calvaza.reader.container.pageview.LoadingPageView
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.reader.container.pageview.buyUnitPage.BaseBuyUnitPageView
import com.tencent.calvaza.reader.container.pageview.paypage.BasePayPageView
import com.tencent.calvaza.reader.container.pageview.recommendpage.ReaderLastPageView
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.parser.css.CSSFilter
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.util.DrawUtils
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moai.core.watcher.Watchers
import moai.feature.Features
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Folds runs of neighbours into one item: shouldMerge sees the accumulated item and the next one,
 * and the accumulator is emitted when it says no. With [1, 2, 5], shouldMerge = a < 3 and merge =
 * a + b, 1 and 2 become 3; then 3 < 3 fails, giving [3, 5]. Order is kept, and the result is never
 * longer than the input.
 */
fun <T> List<T>.mergeAdjacent(shouldMerge:(T, T) -> Boolean, merge: (T, T) -> T): List<T> {
    // An empty list returns early because get(0) below would throw on it.
    if(isEmpty()) return emptyList()
    val result = mutableListOf<T>()
    var adjacentItem = get(0)
    for(i in 1 until size) {
        val item = get(i)
        if(shouldMerge(adjacentItem, item)) {
            adjacentItem = merge(adjacentItem, item)
        } else {
            result.add(adjacentItem)
            adjacentItem = item
        }
    }
    // The last run is never flushed inside the loop, so it is added here.
    result.add(adjacentItem)
    return result
}

@Suppress("PrivatePropertyName", "MemberVisibilityCanPrivate")
class AutoRead(internal var mReaderCursor: WRReaderCursor, internal var mActionHandler: PageViewActionDelegate) : AutoReadEventWatcher {
    companion object {
        const val TAG: String = "AutoRead"
        /**
         * Single-bit pause reasons kept together in mPauseAttr. Because each occupies its own bit,
         * several reasons can be pending at once, and reading resumes only after every one is
         * cleared.
         */
        const val TOOLBAR_ATTR = 0x01
        const val LIFECYCLE_ATTR = 0x02
        const val SELECTION_ATTR = 0x04
        const val POPUP_WINDOW_ATTR = 0x08
        const val ANNOATION_ATTR = 0x10
        const val AUTO_READ_SETTING_ATTR = 0x20
        const val UNDERLINE_TOOLBAR_ATTR = 0x40
        const val PULL_ATTR = 0x80
        const val WINDOW_FOCUS_ATTR = 0x100
        const val MORE_WINDOW_ATTR = 0x400
        const val UNREAD_ATTR = 0x200
        const val SCALE_ATTR = 0x800
        const val AD_NEGATIVE_ATTR = 0x1000
        // 每次滚动的秒数
        const val SCROLL_TIME = 5
    }

    /**
     * One displayed paragraph of a page, with its chapter, page index and starting character
     * offset. Its fields are var so the vertical-layout merge can append text and copy the
     * end-of-paragraph flag in place.
     */
    private data class Content(var text: String, var chapterUid: Int, var page: Int, var posInChar: Int, var isSingleBitmap: Boolean, var isEop: Boolean)

    /**
     * IDLE until the first start and STOP after stopAutoRead; only READING and PAUSE count as
     * active for stopAutoRead and requestDataChangeNextFrame.
     */
    enum class Status {
        IDLE, READING, PAUSE, STOP
    }

    private var mStatus = Status.IDLE
    /**
     * The chapter auto read is working in. It is Int.MIN_VALUE until started, then updated by
     * starts, page turns, checkNeedStop and each sentence that begins playing.
     */
    internal var mCurrentChapterUid = Int.MIN_VALUE
    /**
     * Scratch paint reused only to measure font metrics in getSmoothDistance.
     */
    private var mTextPaint = TextPaint()

    private val mAudioChangeWatcher = object : AudioChangeWatcher {
        override fun stopVoice(from: AudioChangeWatcher.From) {
            // Stops auto read only when the stop comes from audio and the audio item now playing
            // belongs to this book.
            if (from == AudioChangeWatcher.From.Audio
                    && mReaderCursor.bookId == TTSSetting.getInstance().playingTTSPlay?.currentAudioItem?.bookId) {
                mActionHandler.stopAutoRead()
            }
        }
    }

    init {
        // Both bindings deliver on the main thread and stay in place until exitReader unbinds
        // them.
        Watchers.bind(mAudioChangeWatcher, AndroidSchedulers.mainThread())
        Watchers.bind(this, AndroidSchedulers.mainThread())
    }

    // 高亮范围
    internal var lastHighlight: IntRange? = null

    // 高亮时属于是哪个章节uid
    internal var lastHighlightChapterUid = Int.MIN_VALUE

    /**
     * One timed highlight unit. posInCharStart..posInCharEnd is an inclusive chapter character
     * range, readTime is the remaining milliseconds to show it, and startReadTime is the
     * elapsedRealtime when it was last shown.
     */
    class SentenceAutoRead {
        var text = ""
        var wordCount = 0
        var posInCharStart = 0
        var posInCharEnd = 0
        var readTime = 0L
        var startReadTime = 0L
        var chapterUid = 0
        var isSingleBitmap = false
        var page = 0

        override fun toString(): String {
            return "chapterUid:$chapterUid posInCharStart:$posInCharStart text:$text page:$page isSingleBitmap:$isSingleBitmap"
        }
    }


    /**
     * The sentence being highlighted. It is kept across pauses with its reduced readTime so
     * beginAutoRead can finish it before taking from the queue; it is null when nothing is
     * mid-read.
     */
    var currentReadSentence: SentenceAutoRead? = null
    /**
     * Only one playback coroutine should run, so every start cancels the previous job first.
     */
    private var currentReadingJob: Job? = null
    /**
     * Delayed jump scheduled by turnToNewPage for head virtual chapters; it is cancelled by the
     * next jump or by stopAutoRead.
     */
    private var jumpJob: Job? = null

    /**
     * Unsubscribed by stopCurrentTask while it is still active.
     */
    private var mPreloadSubscription: Subscription? = null

    /**
     * Wall-clock milliseconds of the last start, pause or resume, compared by
     * isUnHandleOverOneHour.
     */
    private var mLastHandleTime = System.currentTimeMillis()

    /**
     * Marks a smooth-distance cache slot as not yet computed.
     */
    private val UNDFINED = -1

    /**
     * Bitmask of the active pause reasons, built from the companion *_ATTR flags.
     */
    private var mPauseAttr = 0

    /**
     * Set by requestDataChangeNextFrame while reading or paused.
     */
    private var mNeedRequestData = false

    // 是否为英文书籍,决定阅读速度的计算
    private var mIsEn = false

    // 上次缓存结果
    private var mCacheSmoothDistancePerSecond = UNDFINED
    /**
     * Separate per-language caches, because font size and typeface are looked up per language.
     * Both reset to UNDFINED on pause and on speed change.
     */
    private var mCacheEnSmoothDistancePerSecond = UNDFINED

    // 显示自动阅读高亮
    private var showAutoReadHighlight = false

    private val sentenceRegex = Regex("(?<=[。？！])")
    /**
     * Zero-width split just after each ASCII or full-width comma, colon or semicolon, so the mark
     * stays with the clause before it: "a,b" splits into "a," and "b".
     */
    private val subSentenceRegex = Regex("(?<=[,，:：;；])")


    /**
     * Pending sentences for the current pages. It is a concurrent queue because it is filled on
     * the main thread and polled inside the playback coroutine.
     */
    private val currentSentences: ConcurrentLinkedQueue<SentenceAutoRead> = ConcurrentLinkedQueue()
    /**
     * Cuts text after each full-width 。？！ and pulls any run of closing quotes that follows into
     * the same piece; leftover text without an ending mark becomes the final piece. Trace for
     * ab。”cd: at index 2 the quote at index 3 extends the end to 4, giving ab。” and then cd.
     */
    private fun splitStringByPunctuation(input: String): List<String> {

        val punctuationSet = setOf('。', '？', '！')
        val quoteSet = setOf('”', '’', '"', '\'')
        val ret = mutableListOf<String>()
        var startIndex = 0
        var i = 0
        while (i < input.length) {
            if (punctuationSet.contains(input[i])) {
                var endIndex = i + 1
                if (endIndex < input.length && quoteSet.contains(input[endIndex])) {
                    while (endIndex < input.length && quoteSet.contains(input[endIndex])) {
                        endIndex++
                    }
                    val newRet = input.substring(startIndex, endIndex)
                    ret.add(newRet)
                    i = endIndex - 1
                } else {
                    val newRet = input.substring(startIndex, endIndex)
                    ret.add(newRet)
                }
                startIndex = endIndex
            }
            i++
        }
        if (startIndex < input.length) {
            ret.add(input.substring(startIndex))
        }
        return ret
    }

    /**
     * Greedily packs consecutive pieces into chunks of at most 80 characters and at most three
     * pieces. Any piece over 80 characters stands alone after flushing the open chunk. Lengths 30,
     * 30, 30 give 60 and 30, since adding the third would reach 90; empty input returns an empty
     * list.
     */
    private fun mergeStrings(strings: List<String>): List<String> {
        val ret = mutableListOf<String>()
        val curRange = mutableListOf<String>()
        var curCount = 0
        for (str in strings) {
            if (str.length > 80) {
                if (curRange.size > 0) {
                    ret.add(curRange.joinToString(""))
                    curRange.clear()
                    curCount = 0
                }
                ret.add(str)
            } else {
                if (curCount + str.length <= 80 && curRange.size < 3) {
                    curRange.add(str)
                    curCount += str.length
                } else {
                    // This branch is reached only with a non-empty chunk, since an empty one
                    // always accepts a piece of at most 80 characters.
                    ret.add(curRange.joinToString(""))
                    curRange.clear()
                    curCount = 0
                    curRange.add(str)
                    curCount += str.length
                }
            }
        }

        if (curRange.size > 0) {
            ret.add(curRange.joinToString(""))
        }

        return ret
    }

    /**
     * Chunks never cross a sentence boundary, because each sentence is split into clauses and
     * regrouped on its own.
     */
    private fun splitAndMerge(text: String): List<String> {
        val splitParagraphs = splitStringByPunctuation(text)
        return splitParagraphs.flatMap { mergeStrings(subSentenceRegex.split(it)) }
    }

    /**
     * Replaces any running playback with a coroutine. It first finishes the half-read
     * currentReadSentence for its remaining time, then polls the queue, highlighting each sentence
     * and waiting its readTime, and finally moves past the pages just read. immediatelyPauseAttr
     * makes it stop after showing the first queued sentence: 0 only freezes the timer through
     * pauseAutoRead, and any other value is recorded as a pause reason.
     */
    private fun beginAutoRead(immediatelyPauseAttr: Int? = null) {
        currentReadingJob?.cancel()
        currentReadingJob = loginStatusScope.launch {
            currentReadSentence?.let {
                // UI state and drawing are touched only on the main dispatcher; the delay runs
                // outside it.
                withContext(dispatcher.main) {
                    lastHighlight = IntRange(it.posInCharStart, it.posInCharEnd)
                    lastHighlightChapterUid = it.chapterUid
                    mActionHandler.pageContainer.reDrawChildren()
                    it.startReadTime = SystemClock.elapsedRealtime()

                }
                delay(it.readTime)
            }
            while (currentSentences.size > 0) {
                // poll returns null on an empty queue, and that case is skipped.
                val readService = currentSentences.poll()
                if (readService != null) {
                    withContext(dispatcher.main) {
                        currentReadSentence = readService
                        mCurrentChapterUid = readService.chapterUid
                        lastHighlight = IntRange(readService.posInCharStart, readService.posInCharEnd)
                        lastHighlightChapterUid = readService.chapterUid
                        WRLog.log(Log.INFO, TAG, "play AutoRead uid:${readService.chapterUid} range:${readService.posInCharStart}-${readService.posInCharEnd} time:${readService.readTime} text:${readService.text}")
                        mActionHandler.pageContainer.reDrawChildren()
                        // Recorded so pauseAutoRead can subtract the time already shown.
                        readService.startReadTime = SystemClock.elapsedRealtime()
                        // In vertical layout, the page holding the sentence is scrolled so the y
                        // from getYBottomByCharPos lands a quarter of the container height from
                        // the top. With a page top of 300, an offset of 500 and a height of 2000,
                        // it scrolls by 300. If no visible page holds the sentence, a full screen
                        // is scrolled instead.
                        if (mReaderCursor.readConfig().isLayoutVertically) {
                            val visibleViews = mActionHandler.pageContainer.visibleViews
                            var hasCurrent = false
                            visibleViews?.let {
                                it.mapNotNull { v -> v as? PageView }
                                        .filter { v -> v.chapterUid == mCurrentChapterUid }
                                        .forEach { v ->
                                            val posInChar = v.page.getYBottomByCharPos(readService.posInCharStart)
                                            if (posInChar != -1) {
                                                hasCurrent = true
                                                val absolutePosition = v.top + posInChar
                                                if (!mActionHandler.pageContainer.isScrolling) {
                                                    mActionHandler.pageContainer.smoothScrollBy(absolutePosition - mActionHandler.pageContainer.height / 4, false)
                                                }
                                            }
                                        }
                            }
                            if (!hasCurrent) {
                                mActionHandler.pageContainer.smoothScrollBy(mActionHandler.pageContainer.height, false)
                            }
                        }
                        // Pausing here cancels this very job, and the return right after the
                        // context switch ends it before any delay.
                        if (immediatelyPauseAttr != null) {
                            if (immediatelyPauseAttr != 0) {
                                checkPauseAutoRead(immediatelyPauseAttr)
                            } else {
                                pauseAutoRead()
                            }
                        }
                    }
                    if (immediatelyPauseAttr != null) {
                        return@launch
                    }
                    delay(readService.readTime)
                }
            }


            // 当前页的句子都读完，继续往后翻
            withContext(dispatcher.main) {
                // The queue is exhausted. Vertical layout restarts from the end of the last
                // sentence on the current and later page views, preloading when none exist. Paged
                // layout stops at the book's last page in double-page mode, and otherwise turns to
                // the next page.
                if (mReaderCursor.readConfig().isLayoutVertically) {
                    val currentPage = currentReadSentence?.page ?: mActionHandler.pageContainer.firstPage
                    val allPageViews = mActionHandler.pageContainer.allPageViewInf
                            .filter { it.page.page >= currentPage }
                            .mapNotNull { it as? PageView }
                    WRLog.log(Log.INFO, TAG, "play finish ToNext lastReadPage:${currentPage} nextPageViews:${allPageViews.size} current:${currentReadSentence}")
                    if (allPageViews.isEmpty()) {
                        preloadAndReadText()
                    } else {
                        startNewPageAutoRead(currentReadSentence?.chapterUid ?: Int.MAX_VALUE, currentReadSentence?.posInCharEnd
                                ?: Int.MAX_VALUE, allPageViews)
                    }
                } else {
                    var lastReadPage = false
                    mActionHandler.pageContainer.visibleViews?.apply {
                        val lastPageView = firstOrNull { it is ReaderLastPageView }
                        if (lastPageView != null) {
                            lastReadPage = true
                        }
                    }
                    if (mActionHandler.pageContainer.isDoublePageLayout && lastReadPage) {
                        Toasts.s("已读完本书，自动阅读已停止")
                        mActionHandler.stopAutoRead()
                        mActionHandler.autoReadFinishTurnToPage(mCurrentChapterUid)
                    } else {
                        mActionHandler.pageContainer.turnToNext(true)
                    }
                }
            }
        }
    }


    /**
     * Speed level mapped linearly, with speed 10 giving 18 - 6 = 12; it is used only in the log
     * line of getSmoothDistance.
     */
    private fun calLevelWordPerSecond(): Int {
        val speed = KVAutoRead().speed
        return (speed.toFloat() / 10f * 18).toInt() - 6
    }

    /**
     * Divisor for comic scrolling: speed 10 gives 22 - 6 = 16.
     */
    private fun calPagePerSecond(): Int {
        val speed = KVAutoRead().speed
        return (speed.toFloat() / 10f * 22).toInt() - 6
    }

    /**
     * Reading-effort count: each CJK character counts 1, each run of ASCII letters counts 3, and
     * digits count nothing. For 中文 book 42 it returns 2 + 3 = 5. Other letters, such as accented
     * Latin, are turned into spaces by the first regex and so break words apart.
     */
    private fun countCharacters(text: String): Int {
        // 1. 清理：将所有标点符号、特殊字符（非字母数字空格）替换为单个空格
        val cleanedText = text.replace(Regex("[^\\u4e00-\\u9fa5a-zA-Z0-9\\s]"), " ") // \u4e00-\u9fa5 是中文字符的Unicode范围

        // 2. 标准化空格：将多个连续空格合并为一个，并移除首尾空格
        val normalizedText = cleanedText.replace(Regex("\\s+"), " ").trim()

        // 3. 统计：
        var chineseCharCount = 0  //中文计数
        var currentEnglishWord = StringBuilder() //当前正在收集的英文单词
        val englishWords = mutableListOf<String>() // 存储找到的英文单词

        for (char in normalizedText) {
            // 判断是否为中文字符 (使用Unicode范围)
            if (char.code in 0x4E00..0x9FFF) { // 常用中文字符范围
                chineseCharCount++
                // 遇到中文字符，结束当前正在收集的英文单词（如果有）
                if (currentEnglishWord.isNotEmpty()) {
                    englishWords.add(currentEnglishWord.toString())
                    currentEnglishWord.clear() // 准备收集下一个单词
                }
            }
            // 判断是否为字母
            else if (Character.isLetter(char)) { // Character.isLetter() 判断是否为字母 (包括中文，但我们已经排除了中文)
                currentEnglishWord.append(char) // 字符是字母，加入当前单词
            }
            // 其他字符（空格或数字）
            else {
                // 如果当前累积了单词字符，则结束当前单词
                if (currentEnglishWord.isNotEmpty()) {
                    englishWords.add(currentEnglishWord.toString())
                    currentEnglishWord.clear()
                }
            }


        }

        // 处理文本结尾可能存在的未完成的英文单词
        if (currentEnglishWord.isNotEmpty()) {
            englishWords.add(currentEnglishWord.toString())
        }

        // 返回总字数（中文字符数 + 英文单词数 * 3）
        return chineseCharCount + englishWords.size * 3
    }

    /**
     * Comics scroll the usable page height divided by calPagePerSecond. For text, lineHeight is
     * charHeight times the spacing multiplier divided by the characters in a third of a line, and
     * getDistance maps the speed onto a per-second distance from that base.
     */
    private fun getSmoothDistance(isEn: Boolean): Int {
        if (BookHelper.isEPubComic(mReaderCursor.book)) {
            val realHeight = DrawUtils.getRealHeight()
            return (realHeight - PageView.lastContentTopMargin - PageView.lastContentBottomMargin) / calPagePerSecond()
        } else {
            val width = DrawUtils.getRealWidth() - PageView.lastContentLeftMargin - PageView.lastContentRightMargin
            val fontSize = DrawUtils.sp2px(CSSFilter.getCurrentFontSize(isEn))
            mTextPaint.typeface = FontTypeManager.getInstance().getCurrentCustomFont(isEn)
            mTextPaint.textSize = fontSize.toFloat()
            var charHeight = mTextPaint.fontMetrics.descent - mTextPaint.fontMetrics.ascent
            val spacing = FontTypeManager.getInstance().getFontSpacingMult(BookHelper.isTxt(mReaderCursor.book), isEn)
            charHeight *= spacing
            val perLineNum = (width * 1.0f / fontSize / 3).toInt()
            val lineHeight = (charHeight * 1.0f / perLineNum).toInt()
            // Here a is the base, capped at 200, and b is the speed minus 4 clamped to 1..26. A b
            // up to 10 climbs from a toward a + 0.55 × (200 − a) in ten steps, and a higher b
            // climbs from there to 200 in sixteen. With a = 40, speed 10 (b = 6) gives 40 + 6 ×
            // 8.8 = 92.8, and speed 20 (b = 16) gives 128 + 6 × 4.5 = 155.
            fun getDistance(time: Int): Float {
                val a = min(200, lineHeight)
                val b = min(26, max(1, KVAutoRead().speed - 4))
                var f: Float
                if (b >= 11) {
                    val next = a + ((200 - a) * 0.55f)
                    val pre = (200 - next) / 16
                    f = next + (pre) * (b - 10)
                } else {
                    f = a.toFloat()
                    val pre = (a + ((200 - a) * 0.55f) - a) / 10
                    f += pre * b
                }
                return f
            }
            val distance = getDistance(KVAutoRead().speed)
            WRLog.log(Log.INFO, AutoRead.TAG, "getSmoothDistance: $isEn width:$width fontSize:$fontSize charHeight:$charHeight smoothDistancePerSecond:$distance perSecond:${calLevelWordPerSecond()}")
            // Clamped to 10..200; scrollToNextAutoRead multiplies it by SCROLL_TIME to get one
            // scroll's distance.
            return max(10, min(distance.toInt(), 200))
        }


    }

    /**
     * Computes lazily and caches per language until checkPauseAutoRead or speedChange resets the
     * slot.
     */
    private fun getSmoothDistancePerSecond(isEn: Boolean): Int {
        if (isEn) {
            if (mCacheEnSmoothDistancePerSecond == UNDFINED) {
                mCacheEnSmoothDistancePerSecond = getSmoothDistance(true)
            }
            return mCacheEnSmoothDistancePerSecond
        }

        if (mCacheSmoothDistancePerSecond == UNDFINED) {
            mCacheSmoothDistancePerSecond = getSmoothDistance(false)
        }
        return mCacheSmoothDistancePerSecond
    }

    /**
     * Rewrites readTime for every queued sentence from the current speed and returns the total
     * still to read. The total includes whatever remains of currentReadSentence, which keeps its
     * reduced time. The reading rate is speed / 10 × 6 units per second, with 15 used when speed
     * is 0 or less; at speed 10, a 30-unit sentence takes 30 / 6 × 1000 + 400 = 5400 ms.
     */
    private fun calSentenceTime(): Long {
        val speed = KVAutoRead().speed
        val readWordCount = (if (speed <= 0) 15 else speed).toFloat() / 10 * 6
        currentSentences.forEach {
            // Image-only paragraphs get fixed times: comics as if they held 24 units, and other
            // books a flat 2400 ms.
            if (it.isSingleBitmap) {
                if (BookHelper.isEPubComic(mReaderCursor.book)) {
                    it.readTime = (24f / readWordCount * 1000).toLong() + 400
                } else {
                    it.readTime = 2400
                }
            } else {
                it.readTime = (it.wordCount / readWordCount * 1000).toLong() + 400
            }
        }
        var totalTime: Long = 0
        for (ele in currentSentences) {
            totalTime += ele.readTime
        }
        currentReadSentence?.apply {
            totalTime += this.readTime
        }
        return totalTime
    }

    /**
     * Cancels any pending preload subscription; the playback coroutine is left alone.
     */
    private fun stopCurrentTask() {
        if (mPreloadSubscription != null && !mPreloadSubscription!!.isUnsubscribed) {
            mPreloadSubscription!!.unsubscribe()
        }
    }

    /**
     * Scroll-mode step, active only while READING. If the current chapter is not a real, readable,
     * index-ready chapter, it hands off to preloadAndReadText. Otherwise it drops any
     * sentence-mode state and asks for a SCROLL_TIME-second smooth scroll; for example, 92 px per
     * second becomes 460 px over 5000 ms.
     */
    fun scrollToNextAutoRead(isEn: Boolean) {
        if (mStatus != Status.READING) {
            return
        }
        stopCurrentTask()
        if (!WRReaderCursorImpl.isRealChapterUid(mCurrentChapterUid) ||
                !mReaderCursor.isChapterCanRead(mCurrentChapterUid) ||
                !mReaderCursor.isChapterIndexReady(mCurrentChapterUid)) {
            preloadAndReadText(true, false)
            return
        }
        if (currentReadSentence != null) {
            currentReadingJob?.cancel()
            currentSentences.clear()
            clearHighLight()
            mActionHandler.pageContainer.reDrawChildren()
        }
        currentReadSentence = null
        mActionHandler.smoothDistance(
                getSmoothDistancePerSecond(isEn) * SCROLL_TIME, SCROLL_TIME * 1000
        )
    }

    /**
     * Only flags the request; nothing happens when idle or stopped.
     */
    fun requestDataChangeNextFrame() {
        if (mStatus == Status.READING || mStatus == Status.PAUSE) {
            WRLog.log(Log.INFO, TAG, "requestDataChangeNextFrame")
            mNeedRequestData = true
        }
    }

    /**
     * Watcher event: stopping goes through the action handler, which also hides the action bar.
     */
    override fun closeAutoRead() {
        mActionHandler.stopAutoRead()
        mActionHandler.hideActionBar()
    }

    /**
     * Records the chapter now on screen and, while reading, continues scroll mode. When scrolling
     * onto a virtual or unreadable chapter, loading is kicked off first.
     */
    fun checkNeedStop(chapterUid: Int, scrolling: Boolean) {
        mCurrentChapterUid = chapterUid
        if (isReading()) {
            if (scrolling && (VirtualPage.isVirtualUid(chapterUid) || !mReaderCursor.isChapterCanRead(chapterUid))) {
                preloadAndReadText() // 先确保数据的加载
            }
            scrollToNextAutoRead(mIsEn)
        }
    }

    /**
     * Sentence-mode restart from character 0 of the current chapter on the visible pages, using
     * the same readability guard as scrollToNextAutoRead.
     */
    fun startAutoReadNext(allowReType: Boolean = true) {
        if (mStatus != Status.READING) {
            return
        }
        stopCurrentTask()
        if (!WRReaderCursorImpl.isRealChapterUid(mCurrentChapterUid) ||
                !mReaderCursor.isChapterCanRead(mCurrentChapterUid) ||
                !mReaderCursor.isChapterIndexReady(mCurrentChapterUid)) {
            preloadAndReadText(allowReType, false)
            return
        }
        startNewPageAutoRead(mCurrentChapterUid, 0)
    }

    private fun clearHighLight() {
        lastHighlight = null
        lastHighlightChapterUid = Int.MIN_VALUE
    }

    /**
     * Undoes the two bindings made in init, so watcher events stop reaching this instance.
     */
    fun exitReader() {
        Watchers.unbind(this)
        Watchers.unbind(mAudioChangeWatcher)
    }

    /**
     * @param allowReType 是否允许重试
     */
    private fun preloadAndReadText(allowReType: Boolean = true, playAfterPreload: Boolean = false) {
        WRLog.log(Log.INFO, AutoRead.TAG, "preloadAndReadText:$mCurrentChapterUid allowReType:$allowReType playAfterPreload:$playAfterPreload")
        if (!allowReType || !WRReaderCursorImpl.isRealChapterUid(mCurrentChapterUid) || !mReaderCursor.isChapterCanRead(mCurrentChapterUid)) {
            WRLog.log(Log.INFO, AutoRead.TAG, "can not autoRead chapter:$mCurrentChapterUid ")
            if (WRReaderCursorImpl.isRealChapterUid(mCurrentChapterUid)) {
                Toasts.s("已读完本书可读部分，自动阅读已停止")
                mActionHandler.stopAutoRead()
                mActionHandler.autoReadFinishTurnToPage(mCurrentChapterUid)
            } else if (VirtualPage.isHeadVirtualUid(mCurrentChapterUid)) {
                val chapterIndex = mReaderCursor.chapters().firstOrNull()
                if (chapterIndex != null) {
                    mCurrentChapterUid = (chapterIndex as ChapterIndexInterface).id
                    mActionHandler.autoReadTurnToChapter(mCurrentChapterUid)
                }
                // The retry passes a real uid, so if that chapter is unreadable, it takes the
                // first branch and stops instead of looping.
                if (WRReaderCursorImpl.isRealChapterUid(mCurrentChapterUid)) {
                    preloadAndReadText(true, true)
                } else {
                    WRLog.log(Log.INFO, AutoRead.TAG, "can not load first chapter chapterUid:$mCurrentChapterUid")
                    mActionHandler.stopAutoRead()
                }
            } else if (VirtualPage.isTailVirtualUid(mCurrentChapterUid)) {
                Toasts.s("已读完本书，自动阅读已停止")
                mActionHandler.stopAutoRead()
                mActionHandler.autoReadFinishTurnToPage(mCurrentChapterUid)
            } else {
                WRLog.log(Log.INFO, AutoRead.TAG, "error2 chapterUid: chapterUid:$mCurrentChapterUid")
                mActionHandler.stopAutoRead()
            }
            return
        }
        if (!mReaderCursor.isChapterIndexReady(mCurrentChapterUid)) {
            return
        }
        if (playAfterPreload) {
            if (KVAutoRead().colorIndex == 0 && mReaderCursor.isLayoutVertically) {
                scrollToNextAutoRead(mIsEn)
            } else {
                startAutoReadNext()
            }
            return
        }
        // A pay or unit-purchase page means the readable part is over. Any other view that is
        // neither a page nor a loading view stops reading too, with a toast only for the book's
        // last page.
        val lastVisiblePageViews = mActionHandler.pageContainer.visibleViews

        val lastPageView = lastVisiblePageViews?.lastOrNull()
        val lastVisibleChapterUid = (lastPageView as? PageViewInf)?.chapterUid
        // 付费或者读完啦
        if (lastPageView is BasePayPageView || lastPageView is BaseBuyUnitPageView) {
            Toasts.s("已读完本书可读部分，自动阅读已停止")
            mActionHandler.stopAutoRead()
            return
        }
        if (lastVisibleChapterUid != null && VirtualPage.isHeadVirtualUid(lastVisibleChapterUid)) {
            WRLog.log(Log.INFO, AutoRead.TAG, "tail uid wait auto reading")
            return
        }
        if (!(lastPageView is LoadingPageView || lastPageView is PageView) && lastPageView != null) {
            WRLog.log(Log.INFO, AutoRead.TAG, "error chapterUid:$mCurrentChapterUid currentPageView:$lastPageView")
            mActionHandler.stopAutoRead()
            if (lastPageView is ReaderLastPageView) {
                Toasts.s("已读完本书，自动阅读已停止")
            }
        }
    }

    fun resetHandleTime() {
        mLastHandleTime = System.currentTimeMillis()
    }

    /**
     * The threshold is the FeatureAutoReadReport value, compared as milliseconds since
     * mLastHandleTime.
     */
    fun isUnHandleOverOneHour(): Boolean {
        return System.currentTimeMillis() - mLastHandleTime > Features.get<Int>(FeatureAutoReadReport::class.java)
    }

    /**
     * The range is tracked even when highlighting is off; in that case drawing code just receives
     * null and Int.MIN_VALUE.
     */
    fun getAutoReadHighLight(): Pair<IntRange?, Int> {
        return if (showAutoReadHighlight) {
            Pair(lastHighlight, lastHighlightChapterUid)
        } else {
            Pair(null, Int.MIN_VALUE)
        }
    }

    /**
     * Rebuilds the sentence queue from the given page views, by default the visible ones, then
     * starts playback. Displayed paragraphs become Content items, and each is cut by splitAndMerge
     * with blank pieces dropped. posInChar is advanced by each kept piece's length to give
     * inclusive ranges. With no page views, it preloads instead.
     */
    private fun startNewPageAutoRead(chapterUid: Int, charPos: Int, autoReadPageView: List<PageView>? = currentAutoReadPageView(), immediatelyPauseAttr: Int? = null) {
        currentReadSentence = null
        if (autoReadPageView.isNullOrEmpty()) {
            preloadAndReadText()
            return
        }
        currentSentences.clear()
        val allContents = autoReadPageView.map {
            it.page.content.filterNot { paragraph -> paragraph.isNotDisplay }.map { paragraph ->
                Content(paragraph.toString(), it.chapterUid, it.page.page, paragraph.posInChar(), paragraph.isSingleBitmap, paragraph.isEOP)
            }
        }.flatten()
        // Vertical layout first joins each paragraph not marked end-of-paragraph with its
        // successor; the merge lambda edits the earlier Content in place. A piece is queued when
        // it ends after charPos in the same chapter or sits on a later page than charPos, so a
        // sentence at 90 with 20 characters is kept for charPos 100 because it ends at 109. A
        // still-unfinished paragraph contributes only while the queue is empty.
        if (mReaderCursor.isLayoutVertically) {
            val currentPosition = if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) mReaderCursor.getPageWithChapterAtLocalPosition(chapterUid, charPos) else Int.MIN_VALUE
            allContents.mergeAdjacent({ a, b -> !a.isEop && !a.text.endsWith("/n") }, { a, b ->
                a.text += b.text
                a.isEop = b.isEop
                a
            }).forEach {
                var posInChar = it.posInChar
                splitAndMerge(it.text).filter { text -> (!text.isBlank()) }.forEach { text ->
                    if ((it.chapterUid == chapterUid && posInChar + text.length - 1 > charPos || it.page > currentPosition) && (it.isEop || currentSentences.isEmpty())) {
                        val readItem = SentenceAutoRead()
                        readItem.text = ""
                        readItem.chapterUid = it.chapterUid
                        // 计算当前段字数
                        readItem.wordCount = countCharacters(text)
                        readItem.posInCharStart = posInChar
                        readItem.posInCharEnd = posInChar + text.length - 1
                        readItem.page = it.page
                        readItem.isSingleBitmap = it.isSingleBitmap
                        currentSentences.add(readItem)
                    }
                    posInChar += text.length
                }
            }
            // An empty result means nothing is left on these pages, so loading takes over.
            if (currentSentences.isEmpty()) {
                preloadAndReadText()
                return
            }
        } else {
            // Paged layout needs the piece to start at or after charPos, so the sentence at 90
            // would be skipped for charPos 100. An empty queue here is not preloaded; it lets
            // beginAutoRead turn the page at once.
            val currentPosition = if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) mReaderCursor.getPageWithChapterAtLocalPosition(chapterUid, charPos) else Int.MIN_VALUE
            allContents.forEach {
                var posInChar = it.posInChar
                splitAndMerge(it.text).filter { text -> (!text.isBlank()) }.forEach { text ->
                    if ((it.chapterUid == chapterUid && posInChar >= charPos || it.page > currentPosition)) {
                        val readItem = SentenceAutoRead()
                        readItem.text = ""
                        readItem.chapterUid = it.chapterUid
                        // 计算当前段字数
                        readItem.wordCount = countCharacters(text)
                        readItem.posInCharStart = posInChar
                        readItem.posInCharEnd = posInChar + text.length - 1
                        readItem.page = it.page
                        readItem.isSingleBitmap = it.isSingleBitmap
                        currentSentences.add(readItem)
                    }
                    posInChar += text.length
                }
            }
        }
        // Progress is shown only in paged layout, sized to the total queued reading time.
        val currentSentenceTime = calSentenceTime()
        mActionHandler.readerLayout?.apply {
            showAutoReadView()
            if (!mReaderCursor.isLayoutVertically) {
                resetAutoReadProgress()
                showAutoReadProgress(currentSentenceTime)
            }
        }
        beginAutoRead(immediatelyPauseAttr)
    }

    /**
     * Recomputes times at the current speed before restarting, so a speed change made while paused
     * takes effect.
     */
    private fun resumeAutoRead() {
        val time = calSentenceTime()
        if (!mReaderCursor.isLayoutVertically) {
            mActionHandler.readerLayout?.showAutoReadProgress(time)
        }
        beginAutoRead()
    }

    /**
     * Freezes sentence playback without touching mStatus. The current sentence keeps only its
     * unread time, so 5400 ms shown for 2000 ms leaves 3400, and it is dropped when nothing
     * remains.
     */
    fun pauseAutoRead() {
        // 扣除当前句子已经读过的时间
        currentReadingJob?.cancel()
        currentReadSentence?.apply {
            readTime -= SystemClock.elapsedRealtime() - this.startReadTime
        }
        if (currentReadSentence?.readTime ?: 0L <= 0L) {
            currentReadSentence = null
        }
        val time = calSentenceTime()
        mActionHandler.readerLayout?.pauseAutoReadProgress(time)
    }

    /**
     * Non-page views such as loading or pay pages are left out.
     */
    private fun currentAutoReadPageView(): List<PageView>? {
        val visibleViews = mActionHandler.pageContainer.visibleViews
        return visibleViews?.mapNotNull { v -> v as? PageView }
    }

    /**
     * Entry point: marks READING, records the chapter and language, and reads the highlight switch
     * from colorIndex, treating it as off if reading the setting throws. Vertical layout with
     * colorIndex 0 uses scroll mode and applies immediatelyPauseAttr directly: a positive value as
     * a pause reason, anything else as a bare pause. Other cases go through sentence mode, which
     * applies it after the first sentence.
     */
    fun startAutoRead(chapterUid: Int, charPos: Int, immediatelyPauseAttr: Int? = null) {
        mStatus = Status.READING
        mLastHandleTime = System.currentTimeMillis()
        mCurrentChapterUid = chapterUid
        mIsEn = ReadBookService.isEnLanguage(mReaderCursor.book.language)
        showAutoReadHighlight = try {
            KVAutoRead().colorIndex > 0
        } catch (_: Throwable) {
            false
        }
        WRLog.log(Log.INFO, TAG, "start Auto Read chapterUid:$chapterUid $charPos $immediatelyPauseAttr $showAutoReadHighlight")
        if (mReaderCursor.isLayoutVertically && KVAutoRead().colorIndex == 0) {
            scrollToNextAutoRead(mIsEn)
            mActionHandler.readerLayout?.apply {
                resetAutoReadProgress()
                showAutoReadView()
            }
            if (immediatelyPauseAttr != null) {
                if (immediatelyPauseAttr > 0) {
                    checkPauseAutoRead(immediatelyPauseAttr)
                } else {
                    onlyPause()
                }
            }
        } else {
            startNewPageAutoRead(chapterUid, charPos, immediatelyPauseAttr = immediatelyPauseAttr)
        }
    }

    /**
     * Clears the given reason bits and resumes only when paused with no reason left. With
     * TOOLBAR_ATTR and SELECTION_ATTR pending (0x05), clearing TOOLBAR_ATTR leaves 0x04 and stays
     * paused. The handle time is reset either way.
     */
    fun checkResumeAutoRead(pauseAttr: Int) {
        Log.e(TAG, "checkResumeAutoRead Attr:$pauseAttr mPauseAttr:${mPauseAttr}")
        mPauseAttr = mPauseAttr and pauseAttr.inv()
        if (isPause() && mPauseAttr == 0) {
            mStatus = Status.READING
            if (KVAutoRead().colorIndex == 0 && mReaderCursor.isLayoutVertically) {
                scrollToNextAutoRead(mIsEn)
            } else {
                resumeAutoRead()
            }
        }
        resetHandleTime()
        if (pauseAttr != UNDERLINE_TOOLBAR_ATTR && mPauseAttr != 0) {
            WRLog.log(Log.INFO, TAG, "checkResumeAutoRead Attr:$pauseAttr mPauseAttr:${mPauseAttr} ")
        }
    }

    /**
     * Full pause: the status, scrolling, sentence timer and pending preload are all stopped.
     */
    private fun onlyPause() {
        mStatus = Status.PAUSE
        mActionHandler.stopScroll()
        pauseAutoRead()
        stopCurrentTask()
    }

    /**
     * Adds reasons and pauses if reading; when already paused, only the mask grows. The distance
     * caches are cleared so font or speed changes made during the pause are picked up on resume.
     */
    fun checkPauseAutoRead(pauseAttr: Int) {
        mPauseAttr = mPauseAttr or pauseAttr
        mCacheEnSmoothDistancePerSecond = UNDFINED
        mCacheSmoothDistancePerSecond = UNDFINED
        if (isReading()) {
            onlyPause()
        }
        resetHandleTime()
        WRLog.log(Log.INFO, TAG, "checkPauseAutoRead Attr:$pauseAttr mPauseAttr:${mPauseAttr} ")
    }

    /**
     * Returns true only when auto read was active, after clearing the status, reasons, scrolling,
     * jobs, queue and highlight.
     */
    fun stopAutoRead(): Boolean {
        if (isReading() || isPause()) {
            mStatus = Status.STOP
            mPauseAttr = 0
            mActionHandler.stopScroll()
            stopCurrentTask()
            currentReadingJob?.cancel()
            currentReadSentence = null
            currentSentences.clear()
            jumpJob?.cancel()
            clearHighLight()
            mActionHandler.pageContainer.reDrawChildren()
            return true
        }
        return false
    }

    fun isReading(): Boolean {
        return mStatus == Status.READING
    }

    fun isPause(): Boolean {
        return mStatus == Status.PAUSE
    }

    /**
     * Restarts sentence mode at the new position, cancelling a delayed jump still pending from an
     * earlier call.
     */
    fun turnToNewPage(chapterUid: Int, charPos: Int) {
        jumpJob?.cancel()
        // 暂停中跳转，读完第一句后继续保持暂停
        val immediatelyPauseAttr: Int? = if (isPause()) 0 else null
        // 头部虚拟章节延时一秒再处理
        if (VirtualPage.isHeadVirtualUid(chapterUid)) {
            jumpJob = loginStatusScope.launch {
                delay(1000)
                withContext(dispatcher.main) {
                    mCurrentChapterUid = chapterUid
                    startNewPageAutoRead(chapterUid, charPos, immediatelyPauseAttr = immediatelyPauseAttr)
                }
            }
        } else {
            mCurrentChapterUid = chapterUid
            startNewPageAutoRead(chapterUid, charPos, immediatelyPauseAttr = immediatelyPauseAttr)
        }
    }

    /**
     * Closing the settings panel removes its pause reason.
     */
    override fun dismissAutoReadSetting() {
        checkResumeAutoRead(AUTO_READ_SETTING_ATTR)
    }

    override fun highlightOpen(open: Boolean) {
        showAutoReadHighlight = open
        mActionHandler.pageContainer.reDrawChildren()
    }

    /**
     * Cached distances are dropped; queued sentence times follow the new speed when
     * calSentenceTime next runs.
     */
    override fun speedChange(speed: Int) {
        mCacheEnSmoothDistancePerSecond = UNDFINED
        mCacheSmoothDistancePerSecond = UNDFINED
    }

    /**
     * Passes Int.MIN_VALUE for both chapter and position to the handler.
     */
    override fun relayoutFragment(immediatelyPauseAttr: Int?) {
        mActionHandler.checkAutoReadNeedRelayoutFragment(Int.MIN_VALUE, Int.MIN_VALUE, immediatelyPauseAttr)
    }
}
