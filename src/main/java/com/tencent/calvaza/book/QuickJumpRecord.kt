/*
 * Tracks how the reader turns pages in one book and decides when the current spot counts as a
 * settled reading position. That position is stored as the book's intensive progress in KVBook and
 * mirrored into a ReturnPage the UI can jump back to. Each turnPage call either saves at once,
 * when the turn is one step from the last saved page, or starts a delay timer. When the timer
 * fires, it counts steady same-direction turns and saves once the feature-configured count is
 * reached. After a jump prompt is shown, three continuous user turns discard the stored progress.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.model.BookPosition
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.commonwatcher.QuickJumpWatcher
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvDomain.generate.KVBook
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import moai.core.watcher.Watchers
import moai.feature.Features
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class QuickJumpRecord(private val context: CalvaZaFragment, private val readConfig: ReadConfigInterface,
                      private val bookId: String, private var cursor: WRReaderCursor) {
    /**
     * showType values used by ReturnPage: intensive progress restored from storage, or a forced
     * show from setForceShow.
     */
    companion object {
        const val SHOW_NONE = 0
        const val SHOW_INTEN = 1
        const val SHOW_ORIGINAL = 2
        /**
         * Same value as Integer.MIN_VALUE, which the fields below also use to mean "not set".
         */
        const val UNDEFINE_READ_PAGE = Int.MIN_VALUE
    }
    private var TAG = "QuickJumpRecord"

    private enum class Direction {
        NONE,
        BACK,
        NEXT
    }

    /**
     * Both values come from Features in init; PAGE_TURNING_TIME is used as seconds for the timer
     * delay.
     */
    private class Config {
        var PAGE_TURNING_COUNT: Int = 0
        var PAGE_TURNING_TIME: Int = 0
    }

    /**
     * The position offered as a jump target; dataPage and the chapter fields can be unset
     * independently, as clearTempProgress shows.
     */
    class ReturnPage {
        var dataPage = Integer.MIN_VALUE
        var chapterUid = Integer.MIN_VALUE
            private set
        var chapterIndex = Integer.MIN_VALUE
            private set
        var charPos = Integer.MIN_VALUE
            private set
        var pageOffset: Int = 0
            private set
        var showType = 0

        private val TAG = "ReturnPage"


        fun hasReturnPage(): Boolean {
            return dataPage != UNDEFINE_READ_PAGE
        }

        /**
         * A chapterUid of 0 also counts as no position, not only the unset sentinel.
         */
        fun hasReturnPosition(): Boolean {
            return chapterUid != UNDEFINE_READ_PAGE && chapterUid != 0 && charPos != UNDEFINE_READ_PAGE
        }

        fun setPage(dataPage: Int, chapterUid: Int, charPos: Int, pageOffset: Int, showType: Int, chapterIdx: Int) {
            WRLog.log(4,TAG,"setPage chapterUid:$chapterUid charPos:$charPos showType:$showType")
            this.dataPage = dataPage
            this.chapterUid = chapterUid
            this.charPos = charPos
            this.pageOffset = pageOffset
            this.showType = showType
            chapterIndex = chapterIdx
        }

        /**
         * pageOffset is left as it was.
         */
        fun resetRecord() {
            dataPage = UNDEFINE_READ_PAGE
            chapterUid = UNDEFINE_READ_PAGE
            chapterIndex = UNDEFINE_READ_PAGE
            charPos = UNDEFINE_READ_PAGE
            showType = 0
        }

        override fun toString(): String {
            return "ReturnPage uid:$chapterUid charPos:$charPos"
        }
    }

    private var lastReadPage = Integer.MIN_VALUE
    /**
     * Count of continuous same-direction turns seen by the timer callback; it is capped at
     * PAGE_TURNING_COUNT after a save.
     */
    private var lastReadSumPage = 0

    /**
     * Last page handled by turnPage, so a repeated call for the same page is ignored.
     */
    private var filter = -1
    private var direction = Direction.NONE
    private var turnPageCount = 0
    /**
     * Page of the last saved record; a user turn exactly one step (two in double layout) from it
     * saves immediately.
     */
    private var progressPage = Integer.MIN_VALUE
    val returnPage = ReturnPage()
    /**
     * Page where the jump prompt was first shown; it arms the three-turn clearing rule in
     * turnPage.
     */
    private var intensiveShowPage = Integer.MIN_VALUE

    private var kvBook = KVBook(bookId)
    private val config = Config()

    private var timerSubscription: Subscription? = null
    /**
     * A stored intensive progress is restored as a position with no dataPage and showType
     * SHOW_INTEN.
     */
    init {
        config.PAGE_TURNING_COUNT = Features.get(FeaturePageTurnRecordCount::class.java)
        config.PAGE_TURNING_TIME = Features.get(FeaturePageTurnRecordTime::class.java)

        val intensiveProgress = kvBook.intenProgress
        if (intensiveProgress != null) {
            returnPage.setPage(UNDEFINE_READ_PAGE, intensiveProgress.chapterUid, intensiveProgress.chapterOffset, intensiveProgress.pageOffset, 1, intensiveProgress.chapterIdx)
        }
    }


    private fun onGapRecord() {
        Watchers.of(QuickJumpWatcher::class.java).onReadGapRecord()
    }

    /**
     * A fresh BookProgressInfo replaces the old one, so its pageOffset is not carried over.
     */
    private fun saveIntensivePosition(chapterUid: Int, charPos: Int, chapterIdx: Int) {
        kvBook.intenProgress = BookProgressInfo()
        kvBook.intenProgress?.chapterUid = chapterUid
        kvBook.intenProgress?.chapterOffset = charPos
        kvBook.intenProgress?.chapterIdx = chapterIdx
        kvBook.update()
    }

    /**
     * Moving progressPage here lets the next adjacent user turn save directly, so the record keeps
     * following steady reading.
     */
    private fun saveRecord(dataPage: Int, chapterUid: Int, charPos: Int, chapterIdx: Int) {
        progressPage = dataPage
        saveIntensivePosition(chapterUid, charPos, chapterIdx)
        returnPage.setPage(dataPage, chapterUid, charPos, 0, 1, chapterIdx)
    }

    /**
     * Drops both the in-memory state and the persisted intensive progress.
     */
    fun clearIntensiveProgress() {
        returnPage.resetRecord()
        progressPage = Integer.MIN_VALUE
        intensiveShowPage = Integer.MIN_VALUE
        kvBook.intenProgress = null
        kvBook.update()
    }

    /**
     * Only a forced show (SHOW_ORIGINAL) is undone; it falls back to the stored intensive position
     * if one exists, or else clears the record.
     */
    fun clearShowProgress() {
        intensiveShowPage = Integer.MIN_VALUE
        if (returnPage.showType == SHOW_ORIGINAL) {
            if (kvBook.intenProgress != null) {
                returnPage.setPage(UNDEFINE_READ_PAGE, kvBook.intenProgress?.chapterUid!!, kvBook.intenProgress?.chapterOffset!!, kvBook.intenProgress?.pageOffset!!, 1, kvBook.intenProgress?.chapterIdx!!)
            }
            else {
                returnPage.resetRecord()
            }
        }
    }

    /**
     * Keeps the chapter position, so hasReturnPage turns false while hasReturnPosition may stay
     * true.
     */
    fun clearTempProgress() {
        returnPage.dataPage = Integer.MIN_VALUE
    }

    /**
     * Only the first call after a clear takes effect, and it restarts the turn count.
     */
    fun intensivePageShow(currentPage: Int) {
        if (intensiveShowPage == Integer.MIN_VALUE) {
            intensiveShowPage = currentPage
            turnPageCount = 0
        }
    }

    /**
     * Marks the return page as a forced show and notifies QuickJumpWatcher listeners.
     */
    fun setForceShow(rPage: Int, position: BookPosition) {
        intensivePageShow(rPage)
        returnPage.setPage(rPage, position.chapterUid, position.charPos, position.pageOffset, 2, position.chapterIdx)
        onGapRecord()
    }

    /**
     * Skipped in only-read mode, for chapter uids that fail isRealChapterUid, and when dataPage
     * equals the last page handled.
     */
    fun turnPage(dataPage: Int, chapterUid: Int, chapterIdx: Int, charPos: Int,
                 isDoublePageLayout: Boolean, userAction: Boolean) {
        if (filter != dataPage && !readConfig.isOnlyRead && WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
            // Only on the first handled turn: if the restored position's page is readable and
            // within one page of dataPage, reading is treated as resumed there.
            if (lastReadPage == Integer.MIN_VALUE && returnPage.hasReturnPosition() && returnPage.showType == SHOW_INTEN) {
                val lastPage = cursor.getPageWithChapterAtPosition(BookPosition.create(returnPage.chapterUid, returnPage.charPos))
                if (cursor.isChapterCanRead(returnPage.chapterUid) && abs(lastPage-dataPage) <= 1) {
                    progressPage = dataPage
                }
            }

            filter = dataPage
            val currentDirection = if (dataPage > lastReadPage) Direction.NEXT else Direction.BACK
            // A continuous turn moves exactly one page, or two in double-page layout; for example,
            // 10 to 12 is continuous only in double layout.
            val isContinueRead = abs(dataPage - lastReadPage) == if (isDoublePageLayout) 2 else 1
            WRLog.log(4, TAG,"turnPage $dataPage lastReadPage:$lastReadPage lastReadSumPage:$lastReadSumPage continueRead:$isContinueRead direction:$direction  turnPageCount:$turnPageCount progressPage:$progressPage intensiveShowPage:$intensiveShowPage")
            lastReadPage = dataPage

            // 显示跳转后连续翻页 3 次则清除精读进度
            if (isContinueRead && userAction && intensiveShowPage != Integer.MIN_VALUE) {
                // For example, a prompt is shown at page 20, then user turns to 21, 22 and 23
                // clear the progress on the third.
                turnPageCount++
                if (turnPageCount >= 3) {
                    clearIntensiveProgress()
                }
            }
            else {
                turnPageCount = 0
            }

            // 从已记录的进度页连续翻一页 直接保存记录
            if (progressPage != Integer.MIN_VALUE && userAction && abs(dataPage - progressPage) == if (isDoublePageLayout) 2 else 1) {
                // Returning here skips the timer, so direction and lastReadSumPage stay as they
                // were.
                saveRecord(dataPage, chapterUid, charPos, chapterIdx)
                return
            }

            // 取消上一次的翻页计时
            if (timerSubscription != null) {
                // A new turn before the delay ends cancels the pending count, so only pages held
                // for PAGE_TURNING_TIME seconds are counted.
                timerSubscription?.unsubscribe()
            }
            timerSubscription = null

            // Bound to the fragment lifecycle so the callback does not run after it ends; the
            // callback runs on the main thread.
            timerSubscription = Observable.just(dataPage)
                    // 在当前页停留指定时间后再统计
                    .delay(config.PAGE_TURNING_TIME.toLong(), TimeUnit.SECONDS)
                    .compose(context.bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        WRLog.log(4, TAG, "turnPage delay " + config.PAGE_TURNING_TIME)
                        timerSubscription?.unsubscribe()

                        // 方向改变则重新计数 同方向连续翻页达到指定次数则保存记录
                         if (isContinueRead) {
                            // A reversal restarts the count at 1; for example, with
                            // PAGE_TURNING_COUNT 3, held turns 11, 12, 13 reach 3 at 13 and save.
                            if (direction != Direction.NONE && direction != currentDirection) {
                                lastReadSumPage = 1
                            } else if (++lastReadSumPage >= config.PAGE_TURNING_COUNT) {
                                saveRecord(dataPage, chapterUid, charPos, chapterIdx)
                                lastReadSumPage = config.PAGE_TURNING_COUNT
                            }
                            direction = currentDirection
                        } else {
                             // A jump or skip starts a new run of continuous turns.
                             lastReadSumPage = 1
                         }
                    }
        }
    }
}
