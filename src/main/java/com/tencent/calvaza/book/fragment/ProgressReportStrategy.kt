/*
 * Measures how long the reader stays on each page and how long they read without a break, decides
 * when reading progress may be recorded, shows 50%/80% milestone and rest banners, and sends
 * progress and time to ProgressReporter. Page turns arrive through turnPage, which keeps a history
 * of valid turns until enough of them turn on enableReadingProgress, then hands each new page to
 * onPageChange. onPageChange updates continuous time, checks milestones, adds the finished page's
 * time to readingTime and drops pending last-read or pay positions once the view has moved far
 * enough from them. onResume and onPause bracket a session: onPause ends the streak, closes the
 * current page's timing, saves the last-read position and reports, then stores current progress on
 * an IO coroutine. pageStartReadingTime, readingTime, mProgress, enableReadingProgress,
 * lastReadPosition and payReadPosition are shared by all these paths.
 */
package com.tencent.calvaza.book.fragment

import android.util.Log
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.OnceInReader
import com.tencent.calvaza.book.feature.ContinuedReadTimeLimit
import com.tencent.calvaza.book.feature.ReadingTimeAcceleration
import com.tencent.calvaza.book.model.BookPosition
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.feature.FeatureMaxReadingTime
import com.tencent.calvaza.feature.FeatureMaxReadingTimeInPad
import com.tencent.calvaza.feature.FeatureMinPageNoticeProgress
import com.tencent.calvaza.feature.FeatureProgressPageGap
import com.tencent.calvaza.feature.FeatureProgressPayPageGap
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvDomain.generate.KVBook
import com.tencent.calvaza.kvDomain.generate.KVReadMileStone
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.extra.AutoRead
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl
import com.tencent.calvaza.reader.domain.ReaderAdBanner
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.Machine
import com.tencent.calvaza.util.WRLog

import java.util.ArrayDeque
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import moai.core.utilities.Maths
import moai.core.watcher.Watchers
import moai.feature.Features

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * 关于阅读进度与阅读时长策略
 *  1、记录单页阅读时长与连续阅读时长
 *  2、阅读到50%和80%的时候给出提醒文案
 *  3、完成足够的有效翻页之前，不会开启阅读进度记录
 */
class ProgressReportStrategy(private val mConfig: ReadConfigInterface,
                             private val mReaderCursor: WRReaderCursor,
                             private val mPageViewAction: PageViewActionDelegate,
                             private val mReaderLayout: BaseReaderLayout,
                             private val mAutoRead: AutoRead) {
    /**
     * Created on first access; in this class its only use is invalidate() in exitReader.
     */
    private val mOnceInReader: OnceInReader<String, ReaderAdBanner> by lazy {
        OnceInReader<String, ReaderAdBanner>("ProgressReportStrategy")
    }

    /**
     * Set by onResume and cleared by onPause, so a second onResume without a pause does not
     * restart the page timer.
     */
    @Volatile
    private var started: Boolean = false
    /**
     * Starts at -1, so the first turnPage with any real page number differs from it and runs
     * onPageChange.
     */
    private var pageNumber = -1
    /**
     * Milliseconds; 0 means no page is being timed, and isCalculated then rejects every
     * measurement. It is restarted by onResume and after each calculateReadingTime.
     */
    private var pageStartReadingTime: Long = 0 // 单页计时
    /**
     * Milliseconds gathered since the last report; report turns it into whole seconds and sets it
     * back to 0.
     */
    private var readingTime: Long = 0 // 总共时长
    /**
     * Milliseconds of reading without a break; cleared by onPause and each time the rest banner is
     * shown.
     */
    private var continuedReadingTime: Long = 0 // 连续阅读时长

    /**
     * Stamped by gotoReadPhoto; onResume moves the elapsed time into mReadPhotoTime and sets this
     * back to 0.
     */
    private var mClickPhotoTime: Long = 0 //点击照片的时间
    /**
     * Time spent in the photo view; the next page change adds it to that page's duration and then
     * clears it.
     */
    private var mReadPhotoTime: Long = 0 //点击照片的持续时间
    /**
     * Milestone banners appear only when the book's estimated total page count is greater than
     * this.
     */
    private var mMinPagesNotice = Features.get<Int>(FeatureMinPageNoticeProgress::class.java) //最少页数
    /**
     * Highest percentage known for this book: loaded from server data in init, raised after a
     * milestone banner, and raised by report only while progress recording is enabled.
     */
    private var mProgress: Int = 0 //当前阅读进度

    /**
     * Turned on in turnPage once enough valid page turns are recorded, or in report at the tail
     * virtual page with mProgress at 90 or more; no code in this class turns it off again.
     */
    private var enableReadingProgress: Boolean = false  //是否满足记录阅读进度条件
    //准备上报的阅读进度
    private var lastReadPosition: BookPosition? = null
    //准备上报的支付进度
    private var payReadPosition: BookPosition? = null


    /**
     * Page distance: when the visible page is more than this far from lastReadPosition,
     * onPageChange clears it, and report then sends progress again instead of time only.
     */
    private val PROGRESS_PAGE_GAP = Features.get<Int>(FeatureProgressPageGap::class.java)
    /**
     * Same distance check for payReadPosition; once it is cleared, saveLastReadAndReport uses the
     * visible page instead of the pay position.
     */
    private val PROGRESS_PAY_PAGE_GAP = Features.get<Int>(FeatureProgressPayPageGap::class.java)
    /**
     * Compared directly with bookExtra.readingTime, so it is in that field's units; milestone
     * banners wait until it reaches 300.
     */
    private val PROGRESS_READ_TIME_GAP = 5 * 60 //阅读里程碑触发最少时长


    /**
     * Number of valid page turns needed before progress recording is enabled (halved, rounded up,
     * in double-page layout).
     */
    private val pageTurningCount: Int
    /**
     * Minimum stay on a page, in milliseconds (the account setting is in seconds), for a turn to
     * count.
     */
    private val pageTurningTime: Long
    /**
     * Stay durations of the counted turns; only pageNumbers.size decides enabling, and both deques
     * are cleared together.
     */
    private val pageTimes: ArrayDeque<Long>
    /**
     * Pages left by valid turns, in order; its last element is used to spot turning back.
     */
    private val pageNumbers: ArrayDeque<Int>

    /**
     * Running total of whole hours added each time the rest banner appears; it is reported with
     * the banner event and cleared on pause.
     */
    private var hourCount = 0
    /**
     * Written from the reporter's callbacks, which may run on another thread, so reads see the
     * latest result.
     */
    @Volatile
    private var reportProgressFail = false


    /**
     * Longest single-page stay, in milliseconds, that counts as reading; set in init from the
     * tablet or phone feature value.
     */
    private val MAX_READING_TIME: Long//异常长的停留时间
    /**
     * True after a report error and stays true until a later report returns success.
     */
    val isReportProgressFail: Boolean
        get() = reportProgressFail

    fun getPayReadPosition(): BookPosition? {
        return payReadPosition
    }

    /**
     * Stores the argument itself, unlike recordPayProgress, which stores a clone.
     */
    fun setPayReadPosition(payReadPosition: BookPosition?) {
        this.payReadPosition = payReadPosition
    }

    /**
     * The early return keeps a repeated resume from moving pageStartReadingTime forward and losing
     * the time already spent on the page.
     */
    fun onResume() {
        if (this.started) {
            return
        }
        this.started = true
        this.pageStartReadingTime = System.currentTimeMillis()

        // Time away in the photo view is kept and added to the page's duration at the next page
        // change, not at this resume.
        if (mClickPhotoTime > 0) {
            this.mReadPhotoTime += System.currentTimeMillis() - mClickPhotoTime
            mClickPhotoTime = 0
        }
    }

    /**
     * Order matters: calculateReadingTime must put the current page's time into readingTime before
     * saveLastReadAndReport, because report reads and then zeroes it. Passing false leaves
     * mReadPhotoTime out of this measurement.
     */
    fun onPause(prepareToPosition: BookPosition) {
        this.started = false
        // Leaving the reader ends the continuous streak, so the rest banner counts again from zero
        // on return.
        this.continuedReadingTime = 0
        this.hourCount = 0 // 本次界面清零

        this.calculateReadingTime(false)

        this.saveLastReadAndReport(prepareToPosition)

        this.saveCurrentProgress()
    }

    fun gotoReadPhoto() {
        mClickPhotoTime = System.currentTimeMillis()
    }

    /**
     * 计算连续阅读时长
     */
    private fun calculateContinuedReadingTimeRemain() {
        // Must run before calculateReadingTime in onPageChange, which moves pageStartReadingTime
        // to now; after that the page's span would be lost.
        val now = System.currentTimeMillis()
        // Stays longer than the threshold in isCalculated add nothing to the streak, so an idle
        // screen does not trigger the rest banner.
        if (isCalculated(now)) {
            val calculatedTime = now - this.pageStartReadingTime
            if (calculatedTime > 0) {
                this.continuedReadingTime += calculatedTime
                this.checkShowRestRemind()
            }
        }
    }

    /**
     * 计算阅读进度
     * 阅读50%和80%的时候给出提醒文案
     */
    private fun calculateProgressRemain() {
        // Books that are sold out and not paid for never get milestone banners.
        if (BookHelper.isSoldOut(mReaderCursor.book) && !BookHelper.isPaid(mReaderCursor.book)) {
            return
        }
        // Also protects the division by totalPage below.
        val totalPage = mReaderCursor.totalEstimateCount
        if (totalPage <= 0) {
            return
        }
        val bookId = mReaderCursor.bookId
        val readerLayout = mPageViewAction.readerLayout ?: return
        mReaderCursor.bookExtra?.let { bookExtra ->
            val readingTime = bookExtra.readingTime
            // One-based page estimate for the current page.
            val curPage = mReaderCursor.currentEstimatePage(readerLayout.pageContainer.firstChapterUid, pageNumber) + 1
            // Integer percent, and the banner fires only when it lands exactly on 50 or 80. With
            // totalPage 30, page 15 gives 50, but page 16 gives 53, so a jump from 14 to 16 skips
            // the 50 banner.
            val progress = curPage * 100 / totalPage
            WRLog.log(Log.DEBUG, TAG, "calculateProgressRemain, curPage:" + curPage + ", totalPage:" + totalPage
                    + " mProgress:" + mProgress
                    + " startReading:" + mReaderCursor.bookExtra?.getIsStartReading()
                    + " readingTime:" + readingTime
                    + " progress:" + progress)
            // mProgress is raised only after a banner, so a percentage at or below an earlier
            // milestone or server value is ignored.
            if (progress > mProgress) {
                if (totalPage > mMinPagesNotice && readingTime >= PROGRESS_READ_TIME_GAP && curPage > 0) {
                    when (progress) {
                        // checkMileStoneShowed runs the block only if 50 is not yet stored for
                        // this book, so the banner appears at most once per stored list. The
                        // remaining-time text arrives later through showProgressData.
                        50 -> checkMileStoneShowed(bookId, progress) {
                            showProgressData {
                                readerLayout.showRemindView(ReaderTopBannerRenderData.createProgress50Data(it))
                            }
                            mProgress = progress
                            KVLog.RestRemind.Reader_Progress_Remind_Of_Fifty.report()
                        }
                        80 -> checkMileStoneShowed(bookId, progress) {
                            showProgressData {
                                readerLayout.showRemindView(ReaderTopBannerRenderData.createProgress80Data(it))
                            }
                            mProgress = progress
                            KVLog.RestRemind.Reader_Progress_Remind_Of_Eighty.report()
                        }
                    }
                }
            }
        }

    }

    /**
     * Reads the stored percentages for the book, runs successAction only when percent is missing,
     * then appends it and saves the list. successAction runs before the save.
     */
    private fun checkMileStoneShowed(bookId: String, percent: Int, successAction: () -> Unit) {
        val kvReadMileStone = KVReadMileStone(bookId)
        val notifieds = (kvReadMileStone.mileStoneList ?: ArrayList()).toMutableList()
        if (!notifieds.contains(percent)) {
            successAction()
            notifieds.add(percent)
            kvReadMileStone.mileStoneList = notifieds
            kvReadMileStone.update()
        }
    }

    /**
     * 计算单页阅读耗时
     *
     * @param fromPageChange 是否由翻页触发
     */
    private fun calculateReadingTime(fromPageChange: Boolean) {
        // Only page changes include photo-view time: for example, 30 s in the photo view makes the
        // page just left count as 30000 ms longer.
        val now = System.currentTimeMillis() + if (fromPageChange) mReadPhotoTime else 0L
        if (fromPageChange) {
            mReadPhotoTime = 0
        }

        // Normal case: the stay is under the threshold. A stay of zero or less is not added and is
        // logged as ignored.
        if (isCalculated(now)) {
            val calculatedTime = now - pageStartReadingTime
            if (calculatedTime > 0) {
                this.readingTime += calculatedTime
                WRLog.log(Log.INFO, TAG, "recordTime " + (now - pageStartReadingTime) + " readingTime:" + readingTime + " mReadPhotoTime:" + mReadPhotoTime)
            } else {
                WRBusCollect.logReadingTimeIgnore(mReaderCursor.bookId,
                        if (mReaderCursor.readConfig().isLayoutVertically) "vertical_reader" else "reader", 0,
                        "GUARD_NEGATIVE_TIME", "effective seconds = 0")
                WRLog.log(Log.ERROR, TAG, "calculateReadingTime error now:$now,pageStartReadingTime:$pageStartReadingTime")
            }
        } else if (this.pageStartReadingTime > 0) { //超过异常时间补救时间
            val calculatedTime = MAX_READING_TIME + Maths.random(50) * 1000
            // The ignored-time event is logged only when the real stay is longer than the credited
            // amount.
            if (now - pageStartReadingTime - calculatedTime > 0) {
                WRBusCollect.logReadingTimeIgnore(mReaderCursor.bookId,
                        if (mReaderCursor.readConfig().isLayoutVertically) "vertical_reader" else "reader", (now - pageStartReadingTime) / 1000,
                        "SINGLE_PAGE_TOO_LONG", "effective seconds = " + (calculatedTime / 1000))
            }
            this.readingTime += calculatedTime
            WRLog.log(Log.ERROR, TAG, "exceed single pageTime record time:" + calculatedTime + " readingTime:" + readingTime + " mReadPhotoTime:" + mReadPhotoTime)
            // The over-long stay is reported under one of two events, chosen by whether progress
            // recording is already enabled.
            if (enableReadingProgress) {
                KVLog.ReadingDuration.Reading_Duration_Cheating_Under_Normal.report((now - pageStartReadingTime) / 1000)
            } else {
                KVLog.ReadingDuration.Reading_Duration_Cheating.report((now - pageStartReadingTime) / 1000)
            }
        }

        // Always restarts the page timer, including the photo-time shift when there is one.
        this.pageStartReadingTime = now
    }

    private fun checkShowRestRemind() {
        // Limit in seconds, read each time so a changed feature value takes effect at once.
        val timeLimit = Features.get<Int>(ContinuedReadTimeLimit::class.java)
        // 距离上限不足20秒时准备休息提醒文案
        if (continuedReadingTime > (timeLimit - 20) * 1000L) {
            ReaderTopBannerRenderData.initRestTexts()
            WRLog.log(Log.VERBOSE, TAG, "continuedReadingTime:" + continuedReadingTime + ",timeLimit:"
                    + timeLimit + ",hourCount:" + hourCount)
        }
        if (continuedReadingTime > timeLimit * 1000L) {
            // If bookExtra does not mark reading as started, the streak is not reset and this
            // check runs again at every page turn.
            if (mReaderCursor.bookExtra?.getIsStartReading() == true) {
                mPageViewAction.readerLayout?.apply {
                    showRemindView(ReaderTopBannerRenderData.createRestData())
                }
                // Adds only whole hours: 3700000 ms adds 1, and a limit under an hour can add 0.
                hourCount += (continuedReadingTime / (1000 * 60 * 60)).toInt()
                continuedReadingTime = 0
                KVLog.RestRemind.Reader_Rest_Remind.report(hourCount)
                WRLog.log(Log.VERBOSE, TAG, "continuedReadingTime:" + continuedReadingTime + ",timeLimit:"
                        + timeLimit + ",hourCount:" + hourCount)
            }
        }
    }

    /**
     * The random extra is drawn again on each call, so the cutoff varies slightly between calls
     * and differs from the amount credited in calculateReadingTime.
     */
    private fun isCalculated(now: Long): Boolean {
        return pageStartReadingTime > 0 && now - pageStartReadingTime < MAX_READING_TIME + Maths.random(50) * 1000
    }

    private fun onPageChange(newPageNumber: Int) {
        this.pageNumber = newPageNumber
        WRLog.log(Log.VERBOSE, TAG, "onPageChange pageNumber:" + newPageNumber)
        this.calculateContinuedReadingTimeRemain()
        this.calculateProgressRemain()
        this.calculateReadingTime(true)
        // Page positions are worked out only when some pending position might need to be dropped.
        if (lastReadPosition != null || payReadPosition != null) {
            val viewPosition = mReaderLayout.pageContainer.firstPage
            // A head virtual page (before the real content) is mapped through its uid; any other
            // view index is shifted by the number of head virtual pages, so both sides of the
            // distance use the same page numbering.
            val viewPage = if (VirtualPage.isVirtualViewPage(viewPosition) && VirtualPage.isHeadVirtualPage(viewPosition))
                VirtualPage.headVirtualUidToPage(mReaderCursor, VirtualPage.view2uid(viewPosition))
            else
                viewPosition + VirtualPage.headVirtualPages(mReaderCursor)
            WRLog.log(Log.INFO, TAG, "onPageChange viewPage:$viewPage lastReadPosition:$lastReadPosition payReadPosition:$payReadPosition")
            lastReadPosition?.let { lastPosition ->
                val localPage = if (WRReaderCursorImpl.isRealChapterUid(lastPosition.chapterUid)) {
                    mReaderCursor.getPageWithChapterAtPosition(lastPosition) + VirtualPage.headVirtualPages(mReaderCursor)
                } else {
                    VirtualPage.headVirtualUidToPage(mReaderCursor, lastPosition.chapterUid)
                }
                WRLog.log(Log.INFO, TAG, "onPageChange lastReadPosition localPage:$localPage")
                // For example, with PROGRESS_PAGE_GAP 3, a last-read page of 10 and a visible page
                // of 14 give distance 4, so the pending position is cleared.
                val distance = Math.abs(localPage - viewPage)
                if (distance > PROGRESS_PAGE_GAP) {
                    clearLastReadProgress()
                }
            }
            payReadPosition?.let { payPosition ->
                val localPage = if (WRReaderCursorImpl.isRealChapterUid(payPosition.chapterUid)) {
                    mReaderCursor.getPageWithChapterAtPosition(payPosition) + VirtualPage.headVirtualPages(mReaderCursor)
                } else {
                    VirtualPage.headVirtualUidToPage(mReaderCursor, payPosition.chapterUid)
                }
                WRLog.log(Log.INFO, TAG, "onPageChange payReadPosition localPage:$localPage")
                val distance = Math.abs(localPage - viewPage)
                if (distance > PROGRESS_PAY_PAGE_GAP) {
                    clearPayProgress()
                }
            }
        }
    }

    /**
     * Nothing is sent when the page estimate is not ready (totalPage 0 or less); readingTime is
     * then kept for a later report.
     */
    private fun report(totalPage: Int, chapterUid: Int, htmlPos: Int, chapterProgress: Int, summary: String, reportProgress: Boolean) {
        if (totalPage > 0) {
            val progress: Int
            val virtualPage = VirtualPage.uid(chapterUid)
            if (virtualPage != null) {
                progress = virtualPage.progress()
                WRLog.log(Log.INFO, TAG, String.format("ProgressReport at %s pageNumber[%d], totalPage[%d]", virtualPage.name, pageNumber, totalPage))
            } else {
                progress = ReadingProgressReporter.readPercent(mReaderCursor, chapterUid, htmlPos)
                WRLog.log(Log.INFO, TAG, String.format("ProgressReport pageNumber[%d], totalPage[%d], progress[%d]", pageNumber, totalPage, progress))
            }

            // 读到尾部虚拟页且进度已达90%时，开启进度记录
            if (VirtualPage.isTailVirtualUid(chapterUid) && mProgress >= 90) {
                this.enableReadingProgress = true
            }
            // Time is not credited while text-to-speech is playing; if asking its state throws, it
            // is treated as not playing.
            val isPlaying = try {
                TTSSetting.getInstance().isPlaying
            } catch (t: Throwable) {
                WRLog.log(Log.WARN, TAG, "report call tts isPlaying fali", t)
                false
            }
            val reportReadingTime = if (isPlaying) {
                WRLog.log(Log.DEBUG, TAG, "report time 0 because tts is speaking.")
                0
            } else {
                // Whole seconds, rounded up, times the acceleration feature: 12300 ms becomes 13,
                // then 13 × acceleration().
                Math.ceil((this.readingTime / 1000f).toDouble()).toFloat().toInt() * Features.of(ReadingTimeAcceleration::class.java).acceleration()
            }
            // Cleared before the request is sent, so failed requests do not resend the same time.
            this.readingTime = 0
            val newProgress = getCurrentProgress()
            val bookShowProgress = BookHelper.getBookReadProgress(mReaderCursor.book, progress)
            // Progress is withheld when the caller says so or when a restored last-read position
            // is still pending; only time is sent then.
            val onlyReportTime = !reportProgress || lastReadPosition != null
            updateProgress(summary, htmlPos, chapterProgress, bookShowProgress, chapterUid, reportReadingTime, enableReadingProgress, onlyReportTime, newProgress, { booleanResult ->
                if (booleanResult.isSuccess) {
                    this.reportProgressFail = false
                }
            }) { throwable ->
                this.reportProgressFail = true
            }
            // mProgress only rises, and only while recording is enabled.
            mProgress = if (this.enableReadingProgress && (bookShowProgress > mProgress)) {
                bookShowProgress
            } else {
                mProgress
            }
        } else {
            WRLog.log(Log.INFO, TAG, "reportAndSaveLastRead failed because totalPage:" + totalPage)
        }
    }

    /**
     * Asks for the remaining reading time (scene 2) off the main thread and delivers text on the
     * main thread; zero or negative results show nothing. At least one hour shows whole hours only
     * (2h30 gives "2小时"); less shows minutes, with 0 shown as "1分钟".
     */
    private fun showProgressData(remainTime: Action1<String>) {
        this.mPageViewAction.getRemainReadTime(scene = 2)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { readTime -> readTime > 0 }
                .subscribe { totalTime ->
                    val timeArray = DateUtil.toHourMinute(totalTime)
                    val remainTimeText = if (timeArray[0] > 0) {
                        "" + timeArray[0] + "小时"
                    } else {
                        val t = if (timeArray[1] > 0) timeArray[1] else 1
                        "" + t + "分钟"
                    }
                    remainTime.call(remainTimeText)
                }
    }

    /**
     * 更新阅读进度
     */
    private fun updateProgress(summary: String,
                               htmlPos: Int,
                               chapterProgress: Int,
                               progress: Int,
                               chapterUid: Int,
                               reportReadingTime: Int,
                               enableReadingProgress: Boolean,
                               onlyReportTime: Boolean,
                               currentProgress: Int,
                               reportSuccess: Action1<BooleanResult>,
                               reportOnError: Action1<Throwable>) {
        // Full progress is sent only when the config asks for it and the caller did not ask for
        // time only.
        if (mConfig.needReportProgress && !onlyReportTime) {
            Watchers.of(ProgressReporter::class.java)
                    .report(mReaderCursor.bookId,
                            chapterUid,
                            mReaderCursor.getChapter(chapterUid)?.chapterIdx ?: 0,
                            "",
                            htmlPos,
                            chapterProgress,
                            progress,
                            reportReadingTime,
                            summary,
                            enableReadingProgress,
                            reportSuccess,
                            reportOnError,
                            currentProgress = currentProgress,
                            isAutoRead = mAutoRead.isReading() || mAutoRead.isPause())
        } else { // 只更新阅读时长
            // Time-only report: chapter uid and index are Int.MIN_VALUE, positions and progress
            // are 0, recording is false and currentProgress is 0.
            Watchers.of(ProgressReporter::class.java)
                    .report(mReaderCursor.bookId,
                            Int.MIN_VALUE,
                            Int.MIN_VALUE,
                            "",
                            0,
                            0,
                            0,
                            reportReadingTime,
                            summary,
                            false,
                            reportSuccess,
                            reportOnError,
                            currentProgress = 0,
                            isAutoRead = mAutoRead.isReading() || mAutoRead.isPause())
        }
    }

    /**
     * 记录上次阅读进度
     */
    fun recordLastReadProgress(progressInfo: BookProgressInfo?) {
        // Real chapter: full position taken from the stored progress; virtual uid: start of that
        // virtual page; no stored progress: the book cover.
        val bookPosition = if (progressInfo != null) {
            val lastChapterUid = progressInfo.chapterUid
            if (WRReaderCursorImpl.isRealChapterUid(lastChapterUid)) {
                val pos = BookPosition()
                pos.convertFromLocalProgress(progressInfo)
                pos
            } else {
                BookPosition(lastChapterUid, 0)
            }
        } else {
            BookPosition(VirtualPage.BOOK_COVER.chapterUid(), 0)
        }
        lastReadPosition = bookPosition
        WRLog.log(Log.INFO, TAG, "recordLastReadProgress $lastReadPosition")
    }

    fun recordPayProgress(bookPosition: BookPosition) {
        // Keeps bookPosition.clone(), not the caller's object.
        payReadPosition = bookPosition.clone()
        WRLog.log(Log.INFO, TAG, "recordPayProgress $bookPosition")
    }

    fun recordCurrentPosition(bookPosition: BookPosition) {
        // Never replaces a pending last-read position, and acts only when the config sets
        // restoreProgressWhenEnterBackground.
        if (lastReadPosition == null && mConfig.restoreProgressWhenEnterBackground) {
            WRLog.log(Log.INFO, TAG, "recordCurrentPosition $bookPosition")
            lastReadPosition = bookPosition
        }
    }

    /**
     * 清空阅读进度
     */
    fun clearLastReadProgress() {
        // With no pending position, report can send progress again and saveLastReadAndReport
        // passes a fresh update time.
        WRLog.log(Log.INFO, TAG, "clearLastReadProgress")
        lastReadPosition = null
    }

    /**
     * 清空支付进度
     */
    fun clearPayProgress() {
        WRLog.log(Log.INFO, TAG, "clearPayProgress")
        payReadPosition = null
    }

    fun exitReader() {
        mOnceInReader.invalidate()
    }

    /**
     * 保存进度
     */
    fun saveCurrentProgress() {
        GlobalScope.launch(Dispatchers.IO) {
            KVBook(mReaderCursor.bookId).apply {
                currentProgress = getCurrentProgress()
                update()
            }
        }
    }

    fun getCurrentProgress(): Int {
        // Returns 100 when the book's shown progress is 100; otherwise a page-based percent kept
        // between 1 and 100.
        val bookProgress = BookHelper.getBookReadProgressForShow(mReaderCursor.book, mPageViewAction.bookExtra.getProgress())
        val curPage = mPageViewAction.getCurrentEstimatePage()
        val totalPage = mReaderCursor.totalEstimateCount
        // On the last estimated page or in double-page layout the page index is stepped back by
        // one. For example, single layout, page 50 of 200: (50+1)*100/200 = 25.
        val indexOfCurPage = if (mReaderCursor.estimateCount == curPage ||
                mPageViewAction.pageContainer.isDoublePageLayout) {
            //如果是阅读到最后一页的情况 or 当前是双页模式  尝试纠正页index
            curPage - 1
        } else curPage
        return if (bookProgress != 100) {
            (1).coerceAtLeast(100.coerceAtMost((indexOfCurPage + 1) * 100 / totalPage))
        } else {
            100
        }
    }

    fun getReadingTime(): Long {
        // Never returns a negative value.
        return if (readingTime < 0) 0 else readingTime
    }

    /**
     * Saves the last-read position (the pay position if one exists, otherwise the first visible
     * page), works out chapter progress and then reports. Returns early if the first view has no
     * page; local books and long unattended auto-reading stop after the save, before reporting.
     */
    fun saveLastReadAndReport(prepareToPosition: BookPosition) {
        val totalEstimate = mReaderCursor.totalEstimateCount
        val pageContainer = mReaderLayout.pageContainer
        val firstView = pageContainer.getFirstView()
        if (firstView !is PageViewInf) {
            return
        }
        val pageWrapper = firstView.page ?: return
        var updateTime: Date? = null
        // A new update time is set only when no restored position is pending; otherwise null is
        // passed to the storage calls.
        if (lastReadPosition == null) {
            updateTime = Date()
        }
        val pageNum = pageWrapper.page
        var chapterProgress = 0
        var pageSummary = ""
        var needReport = true
        var chapterUidWantReport = 0
        var offsetInChapter = 0

        WRLog.log(Log.INFO, TAG, "saveLastReadAndReport page:$pageNum payReadPosition:[$payReadPosition]"
                + "  reportProgress:" + mConfig.needReportProgress + " needReport:" + mAutoRead.isUnHandleOverOneHour() + " prepareToPosition:" + prepareToPosition)

        val payPosition = payReadPosition
        // A pending pay position takes priority over the visible page; if chapterIdx fails
        // isRealChapterUid, it is looked up by chapter uid, and -2 is used when the chapter is
        // unknown.
        if (payPosition != null) {//如果在支付页退出，用支付进度上传
            var chapterIdx = payPosition.chapterIdx
            if (!WRReaderCursorImpl.isRealChapterUid(chapterIdx)) {
                val chapterInfo = mReaderCursor.getChapter(payPosition.chapterUid)
                chapterIdx = chapterInfo?.chapterIdx ?: -2
            }
            chapterUidWantReport = payPosition.chapterUid
            offsetInChapter = payPosition.charPos
            WRLog.log(Log.INFO, TAG, "saveLastRead chapterUid:" + payPosition.chapterUid + " chapterIdx" + chapterIdx + " charPos:"
                    + payPosition.charPos + " updateTime:" + updateTime)
            BookStorage.saveLastRead(mReaderCursor.bookId, payPosition.chapterUid, chapterIdx, payPosition.charPos,
                    0, updateTime)
        }
        if (payPosition == null) {
            val reportProgress: Boolean = mConfig.needReportProgress
            // -1 means the cursor has no chapter for that page, so the uid of the page shown in
            // the view is used instead.
            var chapterUidGet = mReaderCursor.getChapterUidByPage(pageNum)
            if (chapterUidGet == -1) chapterUidGet = pageWrapper.chapterUid
            chapterUidWantReport = chapterUidGet
            val stepInChapter = pageContainer.firstVisiblePageViewOffset
            // Any failure to get the page text leaves an empty summary.
            pageSummary = runCatching { mReaderCursor.getPageString(pageNum) }.getOrNull() ?: ""
            if (reportProgress) {
                val status = mReaderCursor.getPageStatus(pageNum)
                val readProgress = ReaderSQLiteStorage.sharedInstance()!!.getLastRead(mReaderCursor.bookId)
                // While the visible chapter is still loading or failed and its index is not ready,
                // the in-memory position from the caller is saved. This applies only if it is in
                // the same real chapter and has a real charPos.
                if ((WRReaderCursorImpl.isRealChapterUid(chapterUidWantReport) &&
                                prepareToPosition.chapterUid == chapterUidWantReport &&
                                prepareToPosition.charPos != Int.MIN_VALUE) &&
                        (status == VirtualPage.LOADING || status == VirtualPage.ERROR) &&
                        !mReaderCursor.isChapterIndexReady(chapterUidWantReport)) {
                    WRLog.log(Log.INFO, TAG, "saveProgress memoryProgress:"
                            + prepareToPosition + " status:" + status + " updateTime:" + updateTime)
                    val chapterInfo = mReaderCursor.getChapter(chapterUidWantReport)
                    val chapterIdx = chapterInfo?.chapterIdx ?: -2
                    BookStorage.saveLastRead(mReaderCursor.bookId, prepareToPosition.chapterUid,
                            chapterIdx, prepareToPosition.charPos, 0, updateTime)
                    offsetInChapter = prepareToPosition.charPos
                } else {
                    WRLog.log(Log.INFO, TAG, "saveProgress lastProgress: " + readProgress?.chapterUid + " status:" + status + " currentChapterUid:" + chapterUidWantReport + " updateTime:" + updateTime)
                    val chapters = mReaderCursor.chapters()
                    val count = chapters?.size ?: 0
                    // With no chapter list and the loading page still shown, needReport becomes
                    // false, so only time is sent.
                    if (count <= 0 && chapterUidWantReport == VirtualPage.LOADING.chapterUid()) {
                        // 目录未加载且仍停在加载页时不上报进度
                        needReport = false
                    } else {
                        // The cursor saves the position and returns the offset that is reported.
                        offsetInChapter = mReaderCursor.saveLastRead(pageNum, stepInChapter, updateTime)
                    }
                }
            }
            // 计算当前章节的阅读进度
            val wordCount = mReaderCursor.chapters().firstOrNull { it.id == chapterUidWantReport }?.wordCount ?: 0
            // Chapter progress stays 0 when the chapter's word count is unknown.
            if (wordCount > 0) {
                val lastPage = (pageContainer.getLastView() as? PageViewInf)?.page
                if (lastPage != null) {
                    // If the last visible page is already in a later chapter, this chapter counts
                    // as 100%. Otherwise, for example, with 10000 words and a last page covering
                    // 8000–8300, the remaining 1700 words are at least the 500 minimum, giving 83.
                    // An end at 9600 leaves 400, so it gives 100.
                    chapterProgress = if (lastPage.chapterUid <= chapterUidWantReport) {
                        // 剩余不足一页（至少按500字计）时视为读完本章
                        val minRemain = Math.max(lastPage.endPosInChar() - lastPage.posInChar(), 500)
                        val endPosInChar = lastPage.endPosInChar()
                        if (wordCount - endPosInChar >= minRemain) {
                            (endPosInChar * 100f / wordCount).toInt()
                        } else {
                            100
                        }
                    } else {
                        100
                    }
                }
            }
        }
        // For local books the last-read position is still saved above, but nothing is reported.
        if (BookHelper.isLocalBook(mReaderCursor.bookId)) {
            WRLog.log(Log.VERBOSE, TAG, "local book, progressReport not work")
            return
        }
        // Auto-reading that has run over an hour unattended is not reported; readingTime is left
        // as it is.
        if (mAutoRead.isUnHandleOverOneHour() && (mAutoRead.isReading() || mAutoRead.isPause())) {
            WRBusCollect.logReadingTimeIgnore(mReaderCursor.bookId, "vertical_reader", readingTime / 1000,
                    "AUTO_READ", "effective seconds = 0")
            WRLog.log(Log.VERBOSE, TAG, "autoread unhandle over one hour")
            return
        }
        report(totalEstimate, chapterUidWantReport, offsetInChapter, chapterProgress, pageSummary, needReport)
    }

    /**
     * Loads the page-turn filter settings, then fetches the book's reading data in the background.
     * On the main thread the result sets bookExtra progress, the started flag and mProgress;
     * errors are ignored.
     */
    init {
        val accountSettingManager = AccountSettingManager.getInstance()
        pageTurningCount = accountSettingManager.getFilterPageTurningCount()
        pageTurningTime = accountSettingManager.getFilterPageTurningTime().toLong() * 1000L
        pageTimes = ArrayDeque<Long>(pageTurningCount)
        pageNumbers = ArrayDeque<Int>(pageTurningCount)
        WRKotlinService.of(BookService::class.java)
                .getMyReadingData(mReaderCursor.bookId, true)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    mReaderCursor.bookExtra?.apply {
                        progress = data.progress
                    }
                    mReaderCursor.bookExtra?.apply {
                        isStartReading = data.getIsStartReading()
                    }
                    mProgress = data.progress
                }) { }

        // The cap depends on the device type; both feature values are in seconds.
        MAX_READING_TIME = (
                if (Machine.isTablet(WRApplicationContext.sharedContext())) {
                    Features.get<Int>(FeatureMaxReadingTimeInPad::class.java)
                } else {
                    Features.get<Int>(FeatureMaxReadingTime::class.java)
                }) * 1000L
    }

    /**
     * Once recording is enabled, a page turn only forwards new pages to onPageChange. Until then
     * it records the stay on the page being left and enables recording when the history is long
     * enough.
     */
    fun turnPage(pageNumber: Int, isDoublePageLayout: Boolean) {
        if (enableReadingProgress) {
            if (pageNumber != this.pageNumber) {
                onPageChange(pageNumber)
            }
            return
        }
        val histories = pageNumbers.size
        // Runs only when the page actually changed and a timer is running.
        if (this.pageNumber != pageNumber && pageStartReadingTime > 0) { //上次成功调到下页之后到这次点击下页之间的时间间隔
            val stayTime = System.currentTimeMillis() - pageStartReadingTime
            if (!pageNumbers.isEmpty()) {
                // If the last recorded page is not below the page being left, the reader turned
                // back; that, or a stay shorter than the minimum, clears the whole history.
                val currentMax = pageNumbers.last
                // 往回翻页 || 阅读时间过短
                if (currentMax >= this.pageNumber || stayTime < pageTurningTime) {
                    pageNumbers.clear()
                    pageTimes.clear()
                }
            }
            // Only stays between the minimum and MAX_READING_TIME are recorded.
            if (stayTime < MAX_READING_TIME && stayTime >= pageTurningTime) {
                pageTimes.add(stayTime)
                pageNumbers.add(this.pageNumber)
            }
        }
        // In double-page layout each turn shows two pages, so fewer turns are needed: a count of 5
        // becomes 3. For example, with a count of 3 and a 5 s minimum, turning 1→2→3→4 with 10 s
        // on each page records pages 1, 2, 3 and enables recording.
        val markCount = if (isDoublePageLayout) (1 + pageTurningCount) / 2 else pageTurningCount
        if (pageNumbers.size >= markCount) {
            enableReadingProgress = true
        }
        if (this.pageNumber != pageNumber) {
            onPageChange(pageNumber)
        }
    }

    companion object {
        private const val TAG = "ProgressReportStrategy"
    }
}
