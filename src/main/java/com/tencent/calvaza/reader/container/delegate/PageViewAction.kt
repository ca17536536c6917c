/*
 * Declares what a reader screen must offer to the page views and helpers that drive it: book
 * identity, reading position, page turning and jumps, layout, highlights, tips and handwriting
 * mode. Members with bodies are defaults: they do nothing, or return false, zero, null or an
 * Observable that emits nothing. Members without bodies must be supplied by every implementer. The
 * only default with real logic is getRemainReadTime. It uses bookId, pageContainer and cursor
 * together to turn the current position into a chapter progress percent before asking RemainTime
 * for an estimate.
 */
package com.tencent.calvaza.reader.container.delegate

import android.util.Log
import android.view.View
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.book.model.BookPosition
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.noteservice.actioin.RangeParseAction
import com.tencent.calvaza.pay.model.ReaderTipsViewModel
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.pagecontainer.CharPosition
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout
import com.tencent.calvaza.reader.container.viewmodel.VirtualPageViewModel
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl
import com.tencent.calvaza.reader.util.RemainTime
import com.tencent.calvaza.util.WRLog
import rx.Observable

interface PageViewAction {

    val bookId: String

    val book: Book

    /**
     * Builds a new BookExtra with its no-arg constructor on every read, so changes made through
     * one read are not seen by the next unless an implementer overrides this.
     */
    val bookExtra: BookExtra get() {
        return BookExtra()
    }

    /**
     * 跳转到书籍笔记
     */
    fun goToBookNotes(book: Book) {

    }

    /**
     * 章节跳转
     */
    fun gotoBookChapter(rangeData: RangeParseAction, chapterUid: Int, showReviewPopup: Boolean?) {

    }

    /**
     * 书籍阅读信息
     */
    fun getReadingData(fromNetwork: Boolean = false): Observable<BookExtra> {
        // Observable.empty completes without emitting, so by default a subscriber gets no
        // BookExtra at all, only completion; fromNetwork is ignored.
        return Observable.empty()
    }

    /** 当前章节id  */
    val currentChapterUid: Int

    /** 是否正在阅读 */
    fun isReading() = false

    /** 当前估算的页码 */
    fun getCurrentEstimatePage(): Int

    /**
     * By default the page is always reported as 0, whatever is on screen.
     */
    fun getCurrentPage() = 0

    /**
     * 重新布局
     */
    fun relayoutFragment() {

    }

    /**
     * 获取读书ReaderLayout
     */
    val readerLayout: BaseReaderLayout? get() {
        // Null by default, so callers must cope with a screen that has no reader layout.
        return null
    }

    /**
     * 只读指定的热门划线
     */
    fun gotoOnlyReadBestMark(bookId: String, chapterUid: Int, bestMark: RangedBestMarkContent) {

    }

    /**
     * 定位到章节中的指定位置
     */
    fun locateAtPosition(chapterUid: Int, charPos: Int) {

    }

    /**
     * 获取当前界第一个可见字的chapterUid和charIndex
     */
    fun firstVisibleCharPos(): CharPosition

    /**
     * 阅读样式变化
     */
    fun onStyleChange()

    /** view 是否完全可见 */
    fun isCompletelyVisible(view: View): Boolean = true

    /**
     * 锁定屏幕方向
     */
    fun lockScreenOrientation()

    /**
     * 恢复屏幕方向
     */
    fun resetScreenOrientation()

    /**
     * 执行重新排版
     */
    fun relayoutPageView()

    /**
     * 保存手写数据
     */
    fun saveHandWriteData()

    /**
     * 获取底层数据集
     */
    val cursor: WRReaderCursor

    /**
     * 获取虚拟布局
     */
    val virtualPageViewModel: VirtualPageViewModel

    /** 获取当前阅读页面上自动阅读高亮的位置 */
    val autoReadHighLight: Pair<IntRange, Int>

    /** 获取当前阅读页面上TTS高亮的位置 */
    fun getTTSHighLight(): Pair<IntRange, Int>

    /**
     * 获取阅读配置
     */
    val readConfig: ReadConfigInterface

    /**
     * 获取提示
     */
    fun getReaderTips(): ReaderTips?

    /**
     * 获取提示Model
     */
    fun getReaderTipsViewModel(): ReaderTipsViewModel

    /**
     * 获取推荐书籍列表
     */
    fun getPromoteBookList(): List<StoreBookInfo>? {
        // Null, not an empty list, is the default, so callers need a null check before iterating.
        return null
    }

    fun refreshPageContainer() {

    }

    /**
     * 全屏手写模式是否开启
     */
    fun isFullScreenWriteModeOpen(): Boolean

    /**
     * 开启全屏手写模式
     */
    fun openFullScreenWriteMode(): Boolean

    /**
     * 获取引用的热门划线ID
     */
    fun getQuoteBestMarkId(): String? {
        return null
    }

    /**
     * 翻到上一页
     */
    fun turnToPrevious(animate: Boolean)

    /**
     * 翻到下一页
     */
    fun turnToNext(animate: Boolean)

    /**
     * 移动到指定位置
     */
    fun moveToAnchorPosition(chapterUid: Int, charPos: Int, anchor: String?)

    /**
     * 刷新当前页面
     */
    fun invalidateCurrentPage() {

    }

    /**
     * 同步书籍信息
     */
    fun syncBookInfo(success: () -> Unit, fail: () -> Unit)

    /**
     * 获取排版容器
     */
    val pageContainer: BasePageContainer

    /**
     * How far the page container is scrolled vertically (its scrollY); a screen that moves the
     * reader layout itself answers with that offset added.
     */
    fun getPageContainerRealScrollY(): Int {
        return pageContainer.scrollY
    }

    /**
     * 获取剩余阅读时间
     */
    fun getRemainReadTime(pagePosition: android.util.Pair<Int, Int>? = null, scene: Int): Observable<Long> {
        // Read once into a local so both branches and the logging step that runs on each emitted
        // value use the same id.
        val bookId = this.bookId
        // With an explicit pagePosition, its first and second go straight into the same argument
        // slots that the other branch fills with the chapter uid and the percent progress.
        return if (pagePosition != null) {
            RemainTime.remainTime(bookId, pagePosition.first, pagePosition.second, scene)
        } else {
            // When the container has no nearby position, a default BookPosition is used and goes
            // through the same real-chapter check below.
            val position = pageContainer.nearByRealPosition ?: BookPosition()
            WRLog.log(Log.INFO, "PageViewAction", "bookId:$bookId position:$position")
            // Positions whose chapter uid is not a real chapter skip the lookup and report a
            // remaining time of 0.
            if (WRReaderCursorImpl.isRealChapterUid(position.chapterUid)) {
                // Maps the data char position to a UI char position and clamps a negative result
                // to 0, the chapter start.
                val curUiposition = cursor.dataPos2UiPosInChar(position.chapterUid, position.charPos).coerceAtLeast(0)
                val pagesInUi = cursor.getChapterIndex(position.chapterUid)?.pagesInChar
                // Finds the last page whose starting char is at or before the position. For
                // example, pagesInChar [0, 500, 1000] and position 700 give page 1. If no start
                // matches, indexOfLast returns -1 and the clamp makes it 0; a missing chapter
                // index also gives 0.
                val curPage = pagesInUi?.indexOfLast { it <= curUiposition }?.coerceAtLeast(0) ?: 0
                // A missing chapter index makes the total Int.MAX_VALUE, so the progress below
                // works out to 0 instead of dividing by zero.
                val totalPages = pagesInUi?.size ?: Int.MAX_VALUE
                // Float math keeps the fraction before the percent is truncated. For example, page
                // 1 of 3 gives 33.33f, which becomes 33. Pages are counted from 0, so the last of
                // 3 pages yields 66, not 100.
                val curProgress = curPage * 100f / totalPages

                RemainTime.remainTime(bookId, position.chapterUid, curProgress.toInt(), scene)
            } else {
                Observable.just(0L)
            }
        }.doOnNext { WRLog.log(Log.INFO, "PageViewAction", "bookId:$bookId remainTime:${it}") }
    }

    /**
     * 标记读完
     */
    fun markFinishReading(page: Int, manual: Boolean): Observable<BooleanResult> {
        // By default nothing is emitted, so a subscriber waiting for a BooleanResult only sees
        // completion.
        return Observable.empty()
    }

    fun setNetwork() {

    }

    /**
     * A new empty Observable on each read, so by default no OfflineBook ever arrives.
     */
    val offlineBook: Observable<OfflineBook> get() {
        return Observable.empty()
    }

    fun invalidateAllPageViewExtra() {

    }

    fun notifyPageChanged() {

    }

    /**
     * 获取整页摘要
     */
    fun getCompletePageSummary(view: View? = null): android.util.Pair<Int, String>? {
        return null
    }

    /**
     * 检查请求进度
     */
    fun checkRequestProgress(): Boolean {
        // This default and the next two return false, so screens that don't override them never
        // report a pending progress request, a retyping setting or an author-review scheme launch.
        return false
    }

    /**
     * 是否正在进行重排版设置
     */
    fun isRetypingSetting(): Boolean {
        return false
    }

    /**
     * 是否从作者想法的 scheme 打开
     */
    fun isFromAuthorReviewScheme(): Boolean {
        return false
    }

    /**
     * 是否是竖排模式
     */
    fun isVerticalLayout(): Boolean

    /**
     * 移动到章节中的指定位置
     */
    fun moveToChapterAtPosition(chapterUid: Int, charPos: Int) = Unit
    /**
     * A separate overload, also a no-op by default. Overriding one of the two
     * moveToChapterAtPosition methods does not change the other.
     */
    fun moveToChapterAtPosition(chapterUid: Int, charPos: Int, pageOffset :Int) = Unit


    /**
     * 定位到最佳批注
     */
    fun turnToBestMark(bestMark: RangedBestMarkContent) {

    }
}
