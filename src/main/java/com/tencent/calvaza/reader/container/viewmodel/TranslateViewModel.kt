/*
 * Polls a server for translation status of the chapter at the top of the reader and the chapter
 * after it, and reloads the chapters when the server reports a newer translated or
 * traditional-to-simplified version. init must run first, because every other method reads the
 * lateinit handler, cursor, fragment and book id it fills. fetchTranslateStatus checks access
 * through checkCanUseTranslate, which may change trialTranslateMode or switch translation off
 * through closeTranslate. An Rx interval then samples page text on the main thread, builds a
 * request on a background scheduler and handles the reply on the main thread. The stopTranslate
 * flag, the translateSubscribe handle and the timing fields are shared between that pipeline and
 * clearTranslateStatus.
 */
package com.tencent.calvaza.reader.container.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import com.google.common.base.Strings
import com.qmuiteam.compose.core.helper.LogTag
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.notFreePayingMemberCardValid
import com.tencent.calvaza.book.domain.EnBookTranslateRes
import com.tencent.calvaza.book.domain.EnReference
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.book.domain.ReaderTranslateTrialStatus
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.fragment.BookFragment
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapterservice.model.ChapterList
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.translate.FeatureFetchTranslateInterval
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers
import moai.feature.Features
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1

/**
 * Holds polling state across calls, so one instance serves one reader session set up by init.
 */
class TranslateViewModel: ViewModel(), LogTag {

    /**
     * Set to true by a stopPoll reply or by error -2123; takeUntil then ends the interval. Each
     * fetchTranslateStatus call resets it to false.
     */
    private var stopTranslate = false

    lateinit var mActionHandler: BookFragment.ReaderActionHandler

    lateinit var mBookId:String

    lateinit var mReaderCursor:WRReaderCursor

    lateinit var fragment:BookFragment
    /**
     * Long.MIN_VALUE means no timing is running; the code tests for this with > 0 and < 0 rather
     * than comparing to the sentinel.
     */
    private var translateStartTime  = Long.MIN_VALUE

    /**
     * Milliseconds added up whenever a running start time is closed out by clearTranslateStatus or
     * endRecordTranslateStartTime.
     */
    private var translateTotalTime = 0L

    /**
     * Maps a chapter uid to the clock time of the latest poll in which that chapter had no version
     * yet; both end methods empty it.
     */
    private val translateUidWaitTime = HashMap<Int, Long>()

    /**
     * Handle to the polling chain, kept so clearTranslateStatus can cancel it.
     */
    private var translateSubscribe: Subscription? = null

    /**
     * OPEN makes checkCanUseTranslate pass and sends hasVip = 1. NEVER is set after error -2123,
     * and checkCanUseTranslate never turns NEVER back into CLOSE.
     */
    var trialTranslateMode: ReaderTranslateTrialStatus = ReaderTranslateTrialStatus.CLOSE

    /**
     * Last mode reported to the action handler; checkCurrentTranslate compares against it so the
     * handler hears only about real changes.
     */
    lateinit var currentTranslateMode:TranslateMode

    /**
     * Called once the chapter on the first page has been reloaded with a new version. It closes
     * the running time span and then sets the total back to 0.
     */
    private fun endRecordTranslateStartTime(uid: Int) {
        if (translateStartTime > 0) {
            translateTotalTime += System.currentTimeMillis() - translateStartTime
            translateStartTime = Long.MIN_VALUE
            translateTotalTime = 0
        }
        translateUidWaitTime.clear()
    }

    // Collects up to three trimmed text snippets (at most 100 chars in total) of the current chapter
    private fun getExcludeTranslateContent(curUid: Int): List<String> {
        // Pages are read in order from the current one. Non-PageView entries are skipped, and the
        // first page of another chapter ends the scan, so only the unbroken run of curUid pages is
        // sampled.
        val pageViews = mActionHandler.pageContainer.viewFromCurrent
        val textList: MutableList<String> = ArrayList<String>()
        var showChapterTotalNumber = 0
        var isSmartTitle = false
        for (abstractPageView in pageViews) {
            if (abstractPageView !is PageView) {
                continue
            }
            if (abstractPageView.chapterUid != curUid) {
                break
            }
            for (pair in abstractPageView.textExcludeTranslate) {
                val charSequence = pair.first
                val curIsSmartTitle = pair.second
                // Checked before each snippet, so the 100-character budget and the three-entry
                // limit stop collection across all remaining pages of the chapter.
                if (showChapterTotalNumber >= 100 || textList.size >= 3) {
                    break
                }
                // The trim drops every character up to and including space, control characters
                // among them.
                val content = charSequence.trim { it <= ' ' }
                // Snippets of five characters or fewer carry too little text and are skipped; they
                // do not use up the budget.
                if (Strings.isNullOrEmpty(content) || content.length <= 5) {
                    continue
                }
                // Cuts the snippet to the remaining budget. For example, with 90 characters
                // already taken, a 30-character snippet adds only its first 10, the total reaches
                // 100 and the next check stops the loop.
                val length = min(
                    100 - showChapterTotalNumber,
                    content.length
                )
                showChapterTotalNumber += length
                // A new entry starts only for the first snippet or after a smart title. Any other
                // snippet is appended to the last entry, so the three-entry limit counts groups
                // rather than snippets.
                if (isSmartTitle || textList.size <= 0) {
                    textList.add(content.substring(0, length))
                } else {
                    textList[textList.size - 1] = textList[textList.size - 1] +
                        content.substring(0, length)
                }
                // Remembers whether this snippet was a smart title, which decides whether the next
                // one opens a new entry.
                isSmartTitle = curIsSmartTitle
            }
        }
        return textList
    }

    /**
     * The overall start time is set only when none is running, while the per-uid time is
     * overwritten on every poll.
     */
    private fun recordTranslateStartTime(uid: Int) {
        if (translateStartTime < 0) {
            translateStartTime = System.currentTimeMillis()
        }
        translateUidWaitTime[uid] = System.currentTimeMillis()
    }

    override val TAG: String
        get() = "TranslateViewModel"

    /**
     * Must be called before any other method. It also records the mode shown now, so a later
     * checkCurrentTranslate reports only modes that differ from it.
     */
    fun init(bookId: String, readerCursor: WRReaderCursor, actionHandler: BookFragment.ReaderActionHandler, fragment: BookFragment) {
        this.mBookId = bookId
        this.mReaderCursor = readerCursor
        this.mActionHandler = actionHandler
        this.fragment = fragment
        this.currentTranslateMode = TranslateHelper.showingTranslateMode(actionHandler.book)
    }

    /**
     * Returns true at once when the trial is OPEN or a paying member card is valid. Otherwise it
     * uses the reader tips: traditional modes read cht2sFreeTrialActive and foreign modes read
     * translationFreeTrialActive. A value of 1 opens the trial and returns true. A value of 0
     * closes translation and returns false. Any other value, null tips or NONE_TRANSLATE returns
     * false with nothing changed.
     */
    fun checkCanUseTranslate(): Boolean {
        if (trialTranslateMode == ReaderTranslateTrialStatus.OPEN || notFreePayingMemberCardValid(AccountManager.getInstance().memberCardSummary)) {
            return true
        }
        val book = mActionHandler.book
        val translateMode = TranslateHelper.showingTranslateMode(book)
        val readerTips: ReaderTips? = mActionHandler.getReaderTips()
        WRLog.log(
            Log.INFO,
            TAG,
            "checkCanUseTranslate " + translateMode + " " + readerTips + " languageTranslate:" + translateMode.name
        )
        if (readerTips != null && translateMode != TranslateMode.NONE_TRANSLATE) {
            if (translateMode.isTraditionTranslate) {
                // Turning translation off here happens as a side effect of the check, so a failed
                // check also changes the book's mode.
                if (readerTips.cht2sFreeTrialActive == 0) {
                    closeTranslate(translateMode)
                    if (trialTranslateMode != ReaderTranslateTrialStatus.NEVER) {
                        trialTranslateMode = ReaderTranslateTrialStatus.CLOSE
                    }
                } else if (readerTips.cht2sFreeTrialActive == 1) {
                    trialTranslateMode = ReaderTranslateTrialStatus.OPEN
                    return true
                }
            } else if (translateMode.isForeignTranslate) {
                if (readerTips.translationFreeTrialActive == 0) {
                    closeTranslate(translateMode)
                    if (trialTranslateMode != ReaderTranslateTrialStatus.NEVER) {
                        trialTranslateMode = ReaderTranslateTrialStatus.CLOSE
                    }
                } else if (readerTips.translationFreeTrialActive == 1) {
                    trialTranslateMode = ReaderTranslateTrialStatus.OPEN
                    return true
                }
            }
            return false
        }
        return false
    }

    /**
     * Call after the book's mode may have changed outside this class; it notifies only when the
     * shown mode differs from the stored one.
     */
    fun checkCurrentTranslate() {
        val showingTranslateMode = TranslateHelper.showingTranslateMode(mActionHandler.book)
        if (showingTranslateMode != currentTranslateMode) {
            currentTranslateMode = showingTranslateMode
            mActionHandler.onTranslateModeChanged(showingTranslateMode)
        }
    }

    /**
     * Cancels the polling chain only while it is still subscribed. The running time span is added
     * to translateTotalTime, and unlike endRecordTranslateStartTime the total is kept.
     */
    fun clearTranslateStatus() {
        if (translateSubscribe != null && !translateSubscribe!!.isUnsubscribed()) {
            translateSubscribe!!.unsubscribe()
            translateSubscribe = null
        }
        if (translateStartTime > 0) {
            translateTotalTime += System.currentTimeMillis() - translateStartTime
            translateStartTime = Long.MIN_VALUE
        }
        translateUidWaitTime.clear()
    }

    /**
     * Runs on GlobalScope, so the switch outlives this view model. Only when transToTranslateMode
     * returns true are PaintStyleWatcher observers notified with false.
     */
    fun closeTranslate(translateMode: TranslateMode) {
        GlobalScope.launch {
            if (WRKotlinService.of(
                    BookService::class.java
                ).transToTranslateMode(mActionHandler.book, false, translateMode, false)
            ) {
                val paintStyleWatcher: FontTypeManager.PaintStyleWatcher =
                    Watchers.of(FontTypeManager.PaintStyleWatcher::class.java)
                paintStyleWatcher.onStyleChange(false)
            }

        }

    }

    /**
     * Starts the polling chain; the rest of the class feeds or stops it through shared fields.
     */
    fun fetchTranslateStatus() {
        val book = mActionHandler.book
        val translateMode = TranslateHelper.showingTranslateMode(book)
        WRLog.log(
            Log.INFO,
            TAG,
            "fetchTranslateStatus " + translateMode.name
        )
        // No polling starts when the mode is not shown or access is denied; a denial may already
        // have turned translation off.
        if (!translateMode.isShowTranslate || !checkCanUseTranslate()) {
            return
        }
        // The poll period in seconds comes from a feature flag; the interval's first tick fires at
        // 0, so the first poll is immediate.
        val translateInterval = Features.get<Int>(
            FeatureFetchTranslateInterval::class.java
        )
        stopTranslate = false
        // Page text is read on the main thread, because it touches views, and the request is built
        // on the background scheduler after the switch below.
        translateSubscribe = Observable.interval(
            0,
            translateInterval.toLong(),
            TimeUnit.SECONDS
        ).onBackpressureBuffer().takeUntil { stopTranslate }.observeOn(
            AndroidSchedulers.mainThread()
        ).map<Pair<List<String>, Int>> { t: Long? ->
            val firstPageView = mActionHandler.pageContainer.firstPageView
            // Int.MIN_VALUE marks "no page shown"; the background step drops such ticks without a
            // request.
            val uid =
                if (firstPageView != null) firstPageView.chapterUid else Int.MIN_VALUE
            getExcludeTranslateContent(uid) to uid
        }.observeOn(WRSchedulers.background()).doOnNext() { pair ->
            if (stopTranslate) {
                WRLog.log(
                    Log.INFO,
                    TAG,
                    "should stopTranslate " + translateSubscribe?.isUnsubscribed()
                )
                // Cancels the chain from inside itself once a reply has set stopTranslate, before
                // takeUntil sees the next tick.
                clearTranslateStatus()
                return@doOnNext
            }
            val currentTexts = pair.first
            val uid = pair.second
            val book = mActionHandler.book
            if (uid == Int.MIN_VALUE) {
                return@doOnNext
            }
            val translateStatusList: MutableList<EnBookTranslateRes.EnBookTranslateStatus> = ArrayList()
            // For the current chapter a local version of 0 or less means no translated text exists
            // yet, so the wait is timed. For example, cht2sVersion 0 starts the clock and version
            // 3 resets the start time.
            val chapter1 = mReaderCursor.getChapterBatch(uid)
            if (chapter1 != null) {
                val translateStatus = EnBookTranslateRes.EnBookTranslateStatus()
                val curVersion = if (translateMode.isForeignTranslate) chapter1.translateVersion else chapter1.cht2sVersion
                if (curVersion <= 0) {
                    recordTranslateStartTime(uid)
                } else {
                    translateStartTime = Long.MIN_VALUE
                }
                if (translateMode.isForeignTranslate) {
                    translateStatus.translateVersion = curVersion
                } else {
                    translateStatus.cht2sVersion = curVersion
                }
                translateStatus.uid = chapter1.chapterUid
                translateStatusList.add(translateStatus)
                WRLog.log(
                    Log.INFO,
                    TAG,
                    "fetchTranslateStatus " + uid
                )
            }
            // The next chapter is added with its local version but never starts timing;
            // Int.MIN_VALUE from the cursor means there is no next chapter.
            var nextUid = mReaderCursor.nextChapterUid(uid)
            val chapter2 =
                if (nextUid != Int.MIN_VALUE) mReaderCursor.getChapterBatch(
                    nextUid
                ) else null
            if (chapter2 != null) {
                val translateStatus = EnBookTranslateRes.EnBookTranslateStatus()
                if (translateMode.isForeignTranslate) {
                    translateStatus.translateVersion = chapter2.translateVersion
                } else {
                    translateStatus.cht2sVersion = chapter2.cht2sVersion
                }
                translateStatus.uid = chapter2.chapterUid
                translateStatusList.add(translateStatus)
                WRLog.log(
                    Log.INFO,
                    TAG,
                    "fetchTranslateStatus " + nextUid
                )
            }
            // A request is sent only when at least one of the two chapters is known to the cursor.
            if (translateStatusList.isNotEmpty()) {
                val reference = EnReference()
                reference.uid = uid
                reference.texts = currentTexts.toMutableList()
                // hasVip reflects only the free trial state, not the member card check.
                val hasVip = if (trialTranslateMode == ReaderTranslateTrialStatus.OPEN) 1 else 0
                // The reply is bound to the fragment's lifecycle through bindToLifecycle and
                // handled on the main thread.
                WRKotlinService.of(BookService::class.java)
                    .getEnBookTranslateRes(
                        book.bookId,
                        translateStatusList,
                        reference,
                        hasVip
                    ).subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(fragment.bindToLifecycle()).subscribe(
                        { enBookTranslateRes: EnBookTranslateRes ->
                            if (enBookTranslateRes.stopPoll == 1) {
                                WRLog.log(
                                    Log.INFO,
                                    TAG,
                                    "getEnBookTranslateRes StopPoll"
                                )
                                // Polling ends on the next tick, but the rest of this reply is
                                // still applied.
                                stopTranslate = true
                                val readerLayout: BaseReaderLayout? = mActionHandler.readerLayout
                                readerLayout?.hideReaderTranslateTipView()
                            }
                            val statusList = enBookTranslateRes.curStatus
                            if (statusList == null) {
                                return@subscribe
                            }
                            val firstPageView =
                                mActionHandler.pageContainer.firstPageView
                            // Read when the reply arrives, so it may belong to a different chapter
                            // than the uid that was polled.
                            val firstPageUid =
                                if (firstPageView != null) firstPageView.chapterUid else Int.MIN_VALUE
                            for (status in statusList) {
                                var curChapter: Chapter? = null
                                if (chapter1 != null && chapter1.chapterUid == status.uid) {
                                    curChapter = chapter1
                                } else if (chapter2 != null && chapter2.chapterUid == status.uid) {
                                    curChapter = chapter2
                                } else {
                                    curChapter =
                                        mReaderCursor.getChapterBatch(status.uid)
                                }
                                val curVersion =
                                    if (curChapter != null) curChapter.translateVersion else 0
                                // The elvis fallback applies only to cht2sVersion, because the if
                                // expression binds first.
                                val newestVersion: Int = if (translateMode.isForeignTranslate) status.translateVersion else status.cht2sVersion ?: 0
                                WRLog.log(
                                    Log.INFO,
                                    TAG,
                                    "getEnBookTranslateRes update uid : " + status.uid + " , curVersion : " + curVersion + " , newestVersion : " + newestVersion + " , statusUpdateTime : " + status.updateTime
                                )
                                // Only the first status with a newer version schedules a reload;
                                // the return below leaves the whole handler, so later statuses in
                                // the list go unchecked.
                                if (curVersion < newestVersion) {
                                    // Failures of loadChapterInfo become an empty stream, so a
                                    // failed reload ends silently without relocating.
                                    fragment
                                        .loadChapterInfo().onErrorResumeNext(
                                            Observable.empty()
                                        ).doOnNext { _: ChapterList? ->
                                            val serverChapter = WRKotlinService.of(
                                                ChapterService::class.java
                                            ).getChapter(mBookId, firstPageUid)
                                            // Only logs when the local chapter's updateTime
                                            // differs from the server's; the flow continues either
                                            // way.
                                            if (serverChapter == null || serverChapter.updateTime == null || serverChapter.updateTime != status.updateTime) {
                                                WRLog.log(
                                                    Log.INFO,
                                                    TAG,
                                                    "enBookRead after update chapter wrong, local = " + (if (serverChapter != null && serverChapter.updateTime != null) serverChapter.updateTime!!.time else -1L) + " status.updateTime = " + if (status.updateTime != null) status.updateTime!!.time else -1L
                                                )
                                            }
                                        }.subscribe { chapterList: ChapterList? ->
                                            if (chapterList != null && chapterList.hasUpdate()) {
                                                // The start time and reading position change only
                                                // when the updated chapter is the one on the first
                                                // page.
                                                if (status.uid == firstPageUid) {
                                                    endRecordTranslateStartTime(firstPageUid)
                                                    val primeChapter1 = enBookTranslateRes.chapterUid
                                                    val startOff1 =
                                                        enBookTranslateRes.chapterOffset
                                                    if (primeChapter1 != null && startOff1 != null) {
                                                        WRLog.log(
                                                            Log.INFO,
                                                            TAG,
                                                            "getEnBookTranslateRes new offset : " + startOff1
                                                        )
                                                        val chapter =
                                                            mReaderCursor.getChapterIndex(
                                                                primeChapter1
                                                            )
                                                        if (chapter != null) {
                                                            // A chapterOffset above Int.MAX_VALUE becomes 0, and
                                                            // an offset of 0 skips locateAtPosition, leaving the
                                                            // position unchanged.
                                                            var startOff =
                                                                if (startOff1 <= Int.MAX_VALUE) Math.toIntExact(startOff1) else 0
                                                            if (startOff != 0) {
                                                                mActionHandler.locateAtPosition(
                                                                    primeChapter1,
                                                                    startOff
                                                                )
                                                            }
                                                        }
                                                    }
                                                    // Relayout runs whenever the first-page chapter was
                                                    // updated, whether or not a new position was
                                                    // located.
                                                    fragment.relayout(false)
                                                }
                                                val batchNoteAction =
                                                    mReaderCursor.noteAction
                                                // Notes are synced after any chapter update,
                                                // including updates to the next chapter.
                                                batchNoteAction?.syncBookNote()
                                            }
                                        }
                                    return@subscribe
                                }
                            }
                        }) { throwable: Throwable ->
                        WRLog.log(
                            Log.ERROR,
                            TAG,
                            "getEnBookTranslateRes fail",
                            throwable
                        )
                        // Only this error code stops polling for good: the trial becomes NEVER and
                        // a shown translation is switched off. Other errors leave the interval
                        // running.
                        if (Networks.getErrorCode(throwable) == -2123) {
                            stopTranslate = true
                            trialTranslateMode = ReaderTranslateTrialStatus.NEVER
                            val b = mActionHandler.book
                            val translateMode = TranslateHelper.showingTranslateMode(b)
                            if (translateMode.isShowTranslate) {
                                closeTranslate(translateMode)
                            }
                        }
                    }
            }
        }
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext(
                Func1<Throwable, Observable<Pair<List<String>, Int>>> { e ->
                    WRLog.log(
                        Log.ERROR,
                        TAG,
                        "fetchTranslateStatus error",
                        e
                    )
                    // Errors in the outer chain are logged and turned into completion, so the
                    // subscription ends quietly.
                    Observable.empty()
                }
            )
            .subscribe()
    }
}
