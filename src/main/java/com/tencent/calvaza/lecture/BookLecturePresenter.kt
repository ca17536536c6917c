/*
 * Drives a book's listening page, which plays either a lecturer's recorded reviews or
 * text-to-speech reading of the book's chapters, and keeps the view, the shared
 * LectureAudioIterator and the global player in step. Construction starts a membership sync and a
 * shelf update and creates two watchers; onCreateView binds those watchers and the presenter
 * itself and then calls start(), which loads the book, restores saved progress, decides between
 * lecture and chapters, and renders through renderPage and the two updatePageView overloads.
 * constructorData is the shared, mutable record of what should play (book, review id, lecturer
 * vid, chapterUid, character position, autoplay), and every switch method rewrites it, while
 * vidRankMap caches the lecturer ranking. Payment results come back through PayOperationHandler
 * chains whose result codes pick UI refreshes, playback and share dialogs. onDestroy releases the
 * play context and unbinds what onCreateView bound.
 */
package com.tencent.calvaza.lecture

import android.util.Log
import android.view.View
import com.tencent.calvaza.article.SimpleRenderSubscriber
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.bookshelf.model.UserLectures
import com.tencent.calvaza.fragment.base.BaseFragmentPresenter
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.lecture.model.BookLectureViewModel
import com.tencent.calvaza.membership.model.MemberCardInfo
import com.tencent.calvaza.model.customizeDomain.ProgressInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.book.watcher.BookChapterGetWatcher
import com.tencent.calvaza.offline.model.OfflineLecturerWatcher
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.tts.watcher.TTSDownLoadSuccessWatcher
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import moai.rx.ObservableResult
import kotlin.jvm.internal.Ref
import rx.Observable
import rx.Subscriber
import rx.Subscription
import com.tencent.calvaza.account.qrlogin.fragment.QRRechargeDialogFragment
import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData.Type
import com.tencent.calvaza.pay.util.BalanceSyncer
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.model.customizeDomain.TTSProgress
import com.tencent.calvaza.model.domain.OfflineLecture
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.util.log.kvlog.KVLog
import moai.core.watcher.Watchers
import rx.android.schedulers.AndroidSchedulers
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.WRPageManager
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.fragment.BookFragment
import com.tencent.calvaza.book.fragment.BookFrom
import com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment
import com.tencent.calvaza.book.reading.fragment.SimpleListeningListFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.pay.model.PayOperationHandler
import com.tencent.calvaza.reader.storage.ChapterIndex
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.audio.WRAudioManager
import com.tencent.calvaza.model.domain.LectureGift
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.pay.model.LectureBalance
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRUIUtil
import android.annotation.SuppressLint
import android.content.Context
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment
import com.tencent.calvaza.pay.fragment.BookBuyDetailForPaidFragment
import com.tencent.calvaza.pay.fragment.ChapterPaidFragment
import com.tencent.calvaza.readingstat.ReadingStatService
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.cache.AudioPreLoader
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.membership.fragment.MemberShipDialogOperation
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment
import com.tencent.calvaza.pay.model.InfiniteResult
import com.tencent.calvaza.review.lecture.model.LectureReviewWithExtra
import rx.functions.Action1
import rx.functions.Func1
import com.tencent.calvaza.bookshelf.domain.BookChapters
import com.tencent.calvaza.lecture.model.LectureChapter

/**
 * Besides the base presenter, it acts as TTSProxy and as a watcher of TTS downloads and offline
 * lecturers; onCreateView registers it with Watchers and onDestroy unregisters it, so events come
 * to it through Watchers between those two calls.
 */
class BookLecturePresenter constructor(lectureView: BookLectureContract.View, fragmentPresenter: BaseFragmentPresenter, reviewViewModel: BookLectureViewModel, shareOperaton: (ReviewWithExtra, View, String) -> Unit, constructorData: LectureConstructorData) : BaseLecturePresenter(lectureView, fragmentPresenter, reviewViewModel, shareOperaton, constructorData), TTSProxy, TTSDownLoadSuccessWatcher, OfflineLecturerWatcher {

    internal val TAG: String = BookLecturePresenter::class.java.simpleName

    /**
     * Created in init with this presenter, constructorData and the view; bindLectureLockWatcher
     * adds it to Watchers for main-thread delivery and unbindLectureLockWatcher removes it.
     */
    private val mLectureLockWatcher: LectureLockWatcher

    /**
     * Built the same way in init; bindBookChapterGetWatcher registers it for main-thread delivery
     * and onDestroy removes it through unbindBookChapterGetWatcher.
     */
    private val mBookChapterGetWatcher: BookChapterGetWatcher

    /**
     * Subscription to the iterator's lecture operations; bindAudioIterator cancels the old one
     * before storing a new one, so one AudioIteratorSubscriber at a time listens to the iterator.
     */
    private var mAudioIteratorSubscription: Subscription? = null

    /**
     * Saved progress filled by updateProgress: lastReadProgress holds the reading position,
     * lastPlayReview the last played review, lastPlayChapter the last played chapter.
     * getRestoreInfo and showProgressTips choose what to show from them; updatePageView(review)
     * clears the two chapter fields, and the chapter switch and updatePageView(chapter) clear
     * lastPlayReview.
     */
    private var lastReadProgress: ProgressInfo? = null

    private var lastPlayReview: ProgressInfo? = null

    private var lastPlayChapter: ProgressInfo? = null

    /**
     * True while the view shows the current-read tip placed by this presenter; showProgressTips
     * hides a tip still marked here before it decides on a new one.
     */
    private var hasShowCurrentReadView = false

    /**
     * Kind of share in progress, set through setShareFrag; wxShareFinish treats SHARE_INFINITE
     * specially, and the starting -1 matches neither branch tied to it.
     */
    private var shareFrag = -1

    /**
     * Taken once in init, so the render logs in the updatePageView overloads report time since
     * construction, not since the last switch.
     */
    private val startTime: Long

    internal val TIME = "time-consuming"

    /**
     * hasShowShareDialog answers true for a lecturer vid found in this set.
     */
    internal val mPlayedUserVids = HashSet<String>()


    /**
     * Becomes true once renderLecturer renders lecture data; while true, a later result from the
     * lecture path that is not a lecture, chapters or null, is logged and dropped so it cannot
     * replace the lecture page.
     */
    private var hasShowLecturer = false

    /**
     * Last review passed to updatePageView(review); loadLectureItem picks its author first when
     * choosing the lecturer for the toggle.
     */
    private var lastLectureReview: ReviewWithExtra? = null

    /**
     * chapterUid to offer in the TTS toggle while a review is on screen, -1 when unknown;
     * updatePageView(review) fills it from saved chapter progress if it is still -1, and
     * renderPage and onPlayerStateChanged update it.
     */
    private var lastChapter = -1

    /**
     * First element of the last progress pair, whatever its type; updatePageView(chapter) reads
     * its chapterOffset when lastPlayChapter matches the chapter, since lastPlayChapter is
     * assigned from this value.
     */
    private var audioProgressInfo: ProgressInfo? = null

    /**
     * Set by start when no playback target was given; restorePageProgress then receives null and
     * recomputes the choice with getRestoreInfo on fresh progress instead of reusing start's
     * answer.
     */
    private var restoreFromHistory = false

    /**
     * Lecturer vid chosen from the toolbar; uploadLecturerProgress saves a play record once for a
     * review by that lecturer and then resets it to "", so later reviews are not saved.
     */
    private var toolbarSwitchToLecturer: String? = null

    private var recommendListLoaded: Boolean = false

    /**
     * Order inside init: the member card sync starts first, startTime is taken, the shelf read
     * time is updated in the background with errors ignored, and the two watchers are only created
     * here; they receive events after onCreateView binds them.
     */
    init {
        refreshMemberCardInfo()
        startTime = System.currentTimeMillis()
        WRKotlinService.of(ShelfService::class.java).updateShelfBookReadTime(bookId, true)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    Observable.empty()
                }
                .subscribe()

        mLectureLockWatcher = LectureLockWatcherImpl(this, constructorData, lectureView)
        mBookChapterGetWatcher = BookChapterGetWatcherImpl(this, constructorData, lectureView)
    }

    /**
     * Reuses the global iterator when it is a LectureAudioIterator for a related book, so a
     * playing lecture or chapter list survives reopening the page, and hands it the freshly loaded
     * Book. Any other iterator is left alone and a new one is made for this book.
     */
    internal fun initAudioIterator(book: Book) {
        val audioIterator = AudioPlayService.getCurAudioIter()
        if (audioIterator is LectureAudioIterator &&
                BookHelper.isRelatedBook(book, audioIterator.book.bookId)) {
            mAudioIterator = audioIterator
            mAudioIterator?.book = book
            refreshLectureBaseInfo()
        } else {
            mAudioIterator = LectureAudioIterator(book)
            refreshLectureBaseInfo()
        }
    }

    /**
     * Keeps at most one TTS entry and one LECTURE entry per lecturer in the iterator. A match is
     * removed and the new entry appended, so it moves to the end; entries of other types are only
     * accepted when the list is empty. Example: [TTS a, LECTURE(vid1) b] plus LECTURE(vid1) c
     * gives [TTS a, c]; adding LECTURE(vid2) d then gives [TTS a, c, d]. Two lecture entries with
     * null vids count as the same lecturer, since == on two nulls is true. A null iterator or null
     * data changes nothing.
     */
    private fun addDataToIterator(iterator: LectureAudioIterator?, data: ComplexAudioData?) {
        if (iterator === null || data === null) {
            return
        }
        if (iterator.audioDatas.size > 0) /* 只对tts和lecture进行处理 */ {
            //前面有tts新生成的数据 覆盖
            if (data.type === ComplexAudioData.Type.TTS) {
                val isTTSData = iterator.audioDatas.find {
                    it.type == ComplexAudioData.Type.TTS
                }
                if (isTTSData !== null) {
                    iterator.audioDatas.remove(isTTSData)
                    iterator.audioDatas.add(data)
                } else {
                    iterator.audioDatas.add(data)
                }
            }
            //同一讲书人的lecture数据 覆盖
            if (data.type === ComplexAudioData.Type.LECTURE) {
                val userVid = data.userLectures?.user?.userVid
                val isLectureData = iterator.audioDatas.find {
                    it.type === ComplexAudioData.Type.LECTURE && it.userLectures?.user?.userVid == userVid
                }
                if (isLectureData !== null) {
                    iterator.audioDatas.remove(isLectureData)
                    iterator.audioDatas.add(data)
                } else {
                    iterator.audioDatas.add(data)
                }
            }
        } else {
            iterator.audioDatas.add(data)
        }
    }

    /**
     * 获取是否展示正在阅读入口
     * @param book 书籍信息
     */
    private fun canShowReadingEntrance(book: Book): Boolean {
        //1 不是下架的书
        //2 已购买
        return book.soldout != 1 || BookHelper.isPaid(book)
    }

    /**
     * Fills constructorData.userVid from the stored review whose id is
     * constructorData.shouldPlayReviewId, after the FigureOutUserVid step; when no review carries
     * that id the vid becomes "". It always emits true, so callers use it for the side effect and
     * as a signal to go on.
     */
    private fun figureOutUserVid(): Observable<Boolean> = WRKotlinService.of(LectureReviewService::class.java).getBookLectureReviewListFromDB(constructorData.bookId, constructorData.shouldPlayReviewId, false)
            .flatMap(FigureOutUserVid(this))
            .map {
                val userVid = it.filter {
                    it.reviewId == constructorData.shouldPlayReviewId
                }.firstOrNull()?.author?.userVid ?: ""
                constructorData.userVid = userVid
                true
            }

    /**
     * Stores the map in vidRankMap before anything else so getCurrentLecturer reads the new
     * ranking. With a review id but no lecturer vid, the vid is derived from that review first;
     * otherwise the lecturer is chosen at once.
     */
    private fun findCurrentLectureVidRank(map: LinkedHashMap<String, LectureVidRank>): Observable<LectureVidRank?> {
        vidRankMap = map
        if (constructorData.userVid.isBlank() && !constructorData.shouldPlayReviewId.isBlank()) {
            return figureOutUserVid().map {
                getCurrentLecturer(vidRankMap)
            }
        }
        return Observable.just(getCurrentLecturer(vidRankMap))
    }

    /**
     * Narrows vidRankMap to the single entry for userId, so the converted UserLectures carry only
     * that lecturer's rank, and wraps the first result as LECTURE data; a null or empty conversion
     * yields null.
     */
    private fun generateAudioDatas(userId: String, reviews: List<ReviewWithExtra>): ComplexAudioData? {
        val parcelMap = LinkedHashMap<String, LectureVidRank>()
        vidRankMap.forEach {
            if (it.key == userId) {
                parcelMap[it.key] = it.value
            }
        }
        val userLectures: List<UserLectures>? = UserLectures.convertFromReview(reviews, parcelMap)
        return if (userLectures != null && userLectures.size > 0) {
            ComplexAudioData(ComplexAudioData.Type.LECTURE, userLectures.first())
        } else {
            null
        }
    }

    // 恢复上次播放书评 or 阅读进度
    // return false表示已恢复阅读进度或当前为TTS
    private fun getRestoreInfo(): Boolean {

        // Applies saved reading progress to constructorData, preferring lastReadProgress and
        // falling back to lastPlayChapter, so one of the two must be set when it runs. The stored
        // offset becomes a text position through the chapter index; a chapter missing from
        // BookStorage gives posInChar -1, which later code treats as no position.
        val lastRecentRead = { info: ProgressInfo? ->
            val chapterOffset = if (lastReadProgress != null) lastReadProgress!!.chapterOffset else lastPlayChapter!!.chapterOffset
            val chapterUid = if (lastReadProgress != null) lastReadProgress!!.chapterUid else lastPlayChapter!!.chapterUid

            constructorData.chapterUid = chapterUid

            val chapter = BookStorage.sharedInstance().getChapter(constructorData.bookId, constructorData.chapterUid)
            constructorData.posInChar = chapter?.html2txt(chapterOffset) ?: -1

            WRLog.log(Log.DEBUG, TAG, "shouldPlayReview: has read progress: ${constructorData.chapterUid}，" +
                    " posInChar: ${constructorData.posInChar}")
        }
        when {
            // Branches are tried in order, and true means the lecture path. A last played review
            // wins unless TTS was asked for; userVid is cleared so findCurrentLectureVidRank later
            // derives the lecturer from the review id through figureOutUserVid.
            lastPlayReview != null && !constructorData.isTTS -> {
                constructorData.shouldPlayReviewId = lastPlayReview!!.reviewId
                constructorData.userVid = ""
                WRLog.log(Log.DEBUG, TAG, "shouldPlayReview: has lastPlayReview reviewId: ${constructorData.shouldPlayReviewId} userVid: ${constructorData.userVid}")
            }

            (lastPlayChapter != null || lastReadProgress != null) && BookHelper.isOnMarket(mBook!!) -> {
                // With chapter or read progress on a book still on the market (mBook must be
                // loaded), a chapter of this book that the global player is playing and not paused
                // becomes the target; otherwise saved progress is applied. Both cases return
                // false, the chapter path.
                if (AudioPlayService.isGlobalPlaying() && !AudioPlayService.isGlobalPaused() &&
                        AudioPlayService.getCurrentAudioItem()?.bookId == constructorData.bookId && AudioPlayService.getCurrentAudioItem()?.chapter != null) { //有阅读进度，如果正在播放阅读的章节，播放指定章节
                    constructorData.chapterUid = AudioPlayService.getCurrentAudioItem()!!.chapter!!.chapterUid
                    WRLog.log(Log.DEBUG, TAG, "shouldPlayReview: has read progress and current is play chapterUid: ${constructorData.chapterUid}")
                } else lastRecentRead.invoke(null)
                return false
            }
            else -> {
                WRLog.log(Log.DEBUG, TAG, "try to show lecture")
                // Without any saved progress only the TTS flag decides: chapters when it is set,
                // otherwise true and the lecture path.
                if (constructorData.isTTS) return false
            }
        }
        return true
    }

    /**
     * Returns the cached ranking when vidRankMap already has entries; otherwise it loads the
     * ranking for the book and caches it, so an empty ranking is fetched again on every call.
     */
    private fun getVidRankMapsObservable(): Observable<LinkedHashMap<String, LectureVidRank>> {
        return if (vidRankMap.isNotEmpty()) {
            Observable.just(vidRankMap)
        } else WRKotlinService.of(LectureReviewService::class.java).getBookLectureRankMap2(constructorData.bookId, true)
                .map {
                    vidRankMap = it
                    vidRankMap
                }
    }

    internal fun hasShowShareDialog(userVid: String): Boolean {
        return mPlayedUserVids.contains(userVid)
    }

    /**
     * The member card value itself is ignored; only completion refreshes the list, so after an
     * error the list keeps its old state and the error is just logged.
     */
    private fun refreshMemberCardInfo() {
        bindObservable(WRKotlinService.of(PayService::class.java).syncMemberCardSummary("", 0), object : Subscriber<MemberCardInfo>() {
            override fun onError(e: Throwable) {
                WRLog.log(Log.ERROR, TAG, "Error refreshMemberCardInfo():$e")
            }

            override fun onCompleted() {
                lectureView.refreshList()
            }

            override fun onNext(memberCardInfo: MemberCardInfo) {
            }
        })
    }

    /**
     * Sends the local lecturer ranking query and the server sync of the book's lecture reviews
     * through RenderObservable; each non-null map it renders goes to renderLecturer, while a null
     * map is logged as an error through onErrorReceive.
     */
    private fun renderLectureSubscriber() {
        bindObservable(RenderObservable(
                WRKotlinService.of(LectureReviewService::class.java).getBookLectureUserRankMap(constructorData.bookId),
                WRKotlinService.of(LectureReviewService::class.java).syncBookLectureReviews(constructorData.bookId)
        ).fetch(), object : SimpleRenderSubscriber<LinkedHashMap<String, LectureVidRank>?>() {
            override fun onErrorReceive(error: Throwable) {
                WRLog.log(Log.ERROR, TAG, "init Recommend failed", error)
            }

            override fun render(data: LinkedHashMap<String, LectureVidRank>?, type: ObservableResult.ResultType) {
                if (data != null) {
                    renderLecturer(data)
                } else onErrorReceive(Throwable("data is empty"))
            }

        })
    }

    companion object {
        /**
         * Share kind compared with shareFrag in wxShareFinish.
         */
        val SHARE_INFINITE = 1
    }

    /**
     * The audio data of the lecturer ranked [rank] (see RenderLecturerRankFunc); chapters when the
     * lecturer has no lectures.
     */
    private fun getLectureObservable(rank: LectureVidRank?): Observable<ComplexAudioData?> {
        return RenderLecturerRankFunc(this).call(rank)
    }

    /**
     * Reads the stored review, else loads it from the server without related data (see
     * ReviewWithoutRelatedCallable, ReviewExtraLoadFunc); a review found nowhere emits nothing.
     */
    private fun getReviewWithExtra(reviewId: String): Observable<ReviewWithExtra> {
        return Observable.fromCallable(ReviewWithoutRelatedCallable(reviewId))
                .flatMap(ReviewExtraLoadFunc(reviewId))
                .flatMap { if (it != null) Observable.just(it) else Observable.empty<ReviewWithExtra>() }
    }

    /**
     * Resolves the current lecturer's rank, then that lecturer's audio data, and renders it.
     * Progress tips are told whether an explicit review id was given before renderPage runs, so a
     * tip can adopt the last played review when none was.
     */
    private fun renderLecturer(map: LinkedHashMap<String, LectureVidRank>) {
        val observable: Observable<ComplexAudioData?> = findCurrentLectureVidRank(map).flatMap { vidRank ->
            getLectureObservable(vidRank)
        }
        bindObservable(observable,
                {
                    if (it?.type != Type.LECTURE && hasShowLecturer) {
                        WRLog.log(Log.ERROR, TAG, "has showLecture when try to show tts")
                        return@bindObservable
                    }

                    hasShowLecturer = it?.type == Type.LECTURE
                    showProgressTips(constructorData.shouldPlayReviewId.isNotEmpty())
                    renderPage(it)
                },
                {
                    WRLog.log(Log.ERROR, TAG, "render lecturer error, $it")
                }
        )
    }

    /**
     * shouldHideTTS forces the lecture path even when chapters were requested, so a book without
     * TTS does not land on the chapter page from here. The lecture path renders through
     * renderLectureSubscriber; the chapter path loads chapters and calls renderPage after
     * showProgressTips(false). The OsslogCollect calls record which path was taken.
     */
    private fun renderLecturerOrChapters(shouldPlayReview: Boolean) {
        val startRenderTime = System.currentTimeMillis()
        mShouldPlayReview = shouldPlayReview

        if (mBook?.shouldHideTTS == true && !mShouldPlayReview) {
            WRLog.log(Log.DEBUG, TAG, "shouldHideTTS even it try to show TTS")
            mShouldPlayReview = true
        }

        if (mShouldPlayReview) {
            OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Show)
            OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Show_Lecture)
            renderLectureSubscriber()
        } else {
            OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Show)
            OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Show_TTS)
            OsslogCollect.logReport(OsslogDefine.LectureList.Lecture_List_OnlyTTS)
            bindObservable(getChapterObservable(constructorData.bookId),
                    {
                        showProgressTips(false)
                        renderPage(it)
                    },
                    {
                        WRLog.log(Log.ERROR, TAG, "render chapter error, $it")
                    }
            )
        }
    }

    /**
     * Null data ends loading with onLoadError. For chapters the target is the chapter with
     * constructorData.chapterUid, else the first one, so chapterList must not be empty here; for
     * lectures it is the review with shouldPlayReviewId, else the lecturer's first review.
     */
    private fun renderPage(complexData: ComplexAudioData?) {
        val renderTime = System.currentTimeMillis()
        if (complexData == null) {
            WRLog.log(Log.ERROR, TAG, "loadLectureData Failed ", "complexData is Empty")
            onLoadError()
            return
        }

        if (complexData.type != Type.LECTURE) {
            // chapter
            currentChapter = chapterList.firstOrNull { it.chapterUid == constructorData.chapterUid } ?: chapterList.first()
        } else {
            // lecture
            currentReviewWithExtra = (complexData.userLectures?.reviews?.firstOrNull { it.reviewId == constructorData.shouldPlayReviewId }
                    ?: complexData.userLectures?.reviews?.firstOrNull())
        }

        // The data joins the iterator and the iterator is handed to the play context before
        // updatePageView runs, so an autoplay started there plays from the updated list.
        addDataToIterator(mAudioIterator, complexData)
        mAudioPlayContext.iterable = mAudioIterator

        lectureView.displaySpeedImageButton(true)
        lectureView.enableShareImageButton(true)
        lectureView.bindTimeOff()

        // lastChapter records the chapter shown, which the TTS toggle offers later when the page
        // moves to a review; the reading speed from reader settings drives the time estimates.
        currentChapter?.let {
            lastChapter = it.chapterUid
            updatePageView(it, ReaderSQLiteStorage.sharedInstance()!!.setting.baiduReadingSpeed)
            lectureView.displayTypeButton(true)
        }

        // For a review the type button shows only when canShowReadingEntrance allows the reading
        // entrance; mBook must be loaded.
        currentReviewWithExtra?.let {
            updatePageView(it)
            lectureView.displayTypeButton(canShowReadingEntrance(mBook!!))
        }
    }

    /**
     * Reloads audio and reading progress after the first render. Only when the audio progress is a
     * lecture or TTS position, or the reading progress is a READ position, are the progress fields
     * updated and the page rendered again; otherwise null comes out and is only logged. A null
     * shouldInfo, passed when start restored from history, makes getRestoreInfo decide again with
     * the new progress.
     */
    private fun restorePageProgress(shouldInfo: Boolean?) {
        val observable = WRKotlinService.of(ReportService::class.java).getAudioAndReadProgress(constructorData.bookId)
                .map {
                    if (it.first?.type == ProgressInfo.Type.LECTURE || it.first?.type == ProgressInfo.Type.TTS || it.second?.type == ProgressInfo.Type.READ) {
                        updateProgress(it)
                        return@map shouldInfo ?: getRestoreInfo()
                    }
                    null
                }
        bindObservable(observable,
                {
                    it?.let {
                        renderLecturerOrChapters(it)
                    } ?: WRLog.log(Log.DEBUG, TAG, "no new sync from network")
                },
                { WRLog.log(Log.ERROR, TAG, "reStore error: $it") }
        )
    }

    /**
     * Stays silent while the global player is playing this review or any review by the same
     * author. The tip is placed only for a review other than the one to be played, and
     * hasShowCurrentReadView is set so showProgressTips can take it down later.
     */
    private fun showLectureProgressTips(review: ReviewWithExtra, offset: Int) {
        if (AudioPlayService.isGlobalPlaying() && AudioPlayService.getCurrentAudioItem() != null &&
                (AudioPlayService.getCurrentAudioItem()!!.reviewId == review.reviewId ||
                (AudioPlayService.getCurrentAudioItem()!!.userVid == review.author?.userVid))
        ) {
            return
        }

        if (constructorData.shouldPlayReviewId != review.reviewId) {
            hasShowCurrentReadView = true
            lectureView.displayCurrentReadView(true)
            lectureView.renderCurrentRead(review, offset)
        }
    }

    /**
     * Any tip shown earlier is removed first. Chapter progress wins: with lastPlayChapter set, a
     * tip appears only when its chapter differs from the target chapter, and review progress is
     * not looked at. Otherwise the last played review is loaded and judged below.
     */
    private fun showProgressTips(hasActualReviewId: Boolean) {
        if (hasShowCurrentReadView) {
            hasShowCurrentReadView = false
            lectureView.displayCurrentReadView(false)
        }
        if (lastPlayChapter != null) {
            if (lastPlayChapter!!.chapterUid != constructorData.chapterUid) {
                hasShowCurrentReadView = true
                showReadProgressTips(lastPlayChapter!!.chapterUid, false)
            }
            return
        }
        if (lastPlayReview == null) {
            return
        }

        val reviewId: String = lastPlayReview!!.reviewId
        val timeOffset = lastPlayReview!!.offset
        val observable = Observable.fromCallable {
            reviewId
        }.flatMap {
            getReviewWithExtra(it)
        }
        bindObservable(observable,
                {
                    WRLog.log(Log.INFO, TAG, "showProgressTips: hasActualReviewId=$hasActualReviewId \n" +
                            "$constructorData \n" +
                            "review: ${it.author?.userVid} - ${it.reviewId} \n")

                    // A review with a blank id gives no tip. A review by another lecturer than the
                    // target gets a tip leading back to it. For the same lecturer with no explicit
                    // review id, that review becomes the target and the lecturer page renders
                    // again. With an explicit id, showLectureProgressTips shows a tip only when
                    // the review differs from it.
                    if (it.reviewId.isBlank()) {
                        return@bindObservable
                    }

                    if (it.author.userVid != constructorData.userVid) {
                        showLectureProgressTips(it, timeOffset)
                        return@bindObservable
                    }

                    if (!hasActualReviewId && it.reviewId.isNotEmpty()) {
                        constructorData.shouldPlayReviewId = it.reviewId
                        renderLectureSubscriber()
                        return@bindObservable
                    }

                    if (hasActualReviewId) {
                        showLectureProgressTips(it, timeOffset)
                    }
                },
                {
                    WRLog.log(Log.ERROR, TAG, "reviewId=$reviewId, Error: $it")
                }
        )
    }

    /**
     * Balance syncing is paused while the recharge dialog is open and resumed on dismiss, before
     * onDismiss runs. Balance and member info are refreshed in the background with errors ignored.
     * activity must be attached.
     */
    fun showQRRecharge(onDismiss: () -> Unit) {
        BalanceSyncer.setSuspendSync(true)
        mPayService.syncAccountBalance().subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
        mPayService.loadMemberInfoAndSummary().subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()

        val dialog = QRRechargeDialogFragment()
        dialog.setOnDismissListener {
            BalanceSyncer.setSuspendSync(false)
            onDismiss.invoke()
        }
        dialog.show(activity!!)
    }

    /**
     * Nothing happens without an iterator. The previous subscription is cancelled so only one
     * subscriber listens to the iterator's lecture operations; its failures are only logged.
     */
    override fun bindAudioIterator() {
        val audioIterator = mAudioIterator ?: return
        if (mAudioIteratorSubscription != null) {
            if (!mAudioIteratorSubscription!!.isUnsubscribed) {
                mAudioIteratorSubscription?.unsubscribe()
            }
        }
        val lectureOperation = audioIterator.subscribeLectureOperation()
        this.mAudioIteratorSubscription = bindObservable(lectureOperation, AudioIteratorSubscriber(this, audioIterator), {
            WRLog.log(Log.ERROR, TAG, "mAudioIterator.subscribeLectureOperation failed", it)
        })
    }

    override fun bindBookChapterGetWatcher() {
        Watchers.bind(mBookChapterGetWatcher, AndroidSchedulers.mainThread())
    }

    override fun bindLectureLockWatcher() {
        Watchers.bind(mLectureLockWatcher, AndroidSchedulers.mainThread())
    }

    /**
     * Only events for this book are handled. One type value updates chapter download progress when
     * a chapter is on screen; the other looks up the offline lecture of the current review's
     * author when a review is on screen. The type numbers are compared as they stand.
     */
    override fun bookDownloadProgress(bookId: String?, type: Int, progress: Int) {
        WRLog.log(Log.DEBUG, TAG, "bookDownloadProgress: $bookId, type: $type, percent: $progress userVid: ${currentReviewWithExtra?.author?.userVid} ")
        if (bookId == this.bookId && type == 3 && currentChapter != null) {
            val observable = Observable.fromCallable(BookDownloadCallable(bookId))
            bindObservable(observable, BookDownloadProgressHandler(progress))
        } else if (bookId == this.bookId && type == 2 && currentReviewWithExtra != null) {
            val observable = Observable.fromCallable {
                val request = WRKotlinService.of(OfflineService::class.java)
                val lectureUserVid = currentReviewWithExtra?.author?.userVid ?: ""
                request.getOfflineLecture(bookId, lectureUserVid)
            }
            bindObservable(observable) { lecture: OfflineLecture? ->
                if (lecture != null) {
                    if (lecture.userVid == currentReviewWithExtra?.author?.userVid && progress < 100) {
                        val currentLecturer = getCurrentLecturer(vidRankMap)
                        currentLecturer?.offlineStatus
                    }
                }
            }
        }
    }

    /**
     * Loads chapters first, so chapterList is filled before the lookup. No tip is shown when the
     * iterator's progress already sits on this book and chapter and, unless constructorData.page
     * is -1, on the same page. When a chapter is current or a target chapterUid is set (neither -1
     * nor Int.MIN_VALUE), the tip needs the global player to be playing this book. Books with
     * shouldHideTTS never show it, and an unknown chapterUid shows nothing.
     */
    private fun showReadProgressTips(chapterUid: Int, isRead: Boolean = true) {
        bindObservable(getChapterObservable(constructorData.bookId)) { _ ->
            val currentChapter = chapterList.firstOrNull { it.chapterUid == chapterUid }
            WRLog.log(Log.INFO, TAG, "showReadProgressTips: chapterUid=\$${currentChapter?.chapterUid} \n" +
                    "currentChapter: ${this.currentChapter?.chapterUid} \n" +
                    "${constructorData} \n" +
                    "${mAudioIterator?.progress} \n")
            if (currentChapter != null) {
                //如果之前读的位置和当前正在读的位置一致，就不显示回到之前阅读按钮
                if (mAudioIterator?.progress?.bookId == constructorData.bookId
                        && mAudioIterator?.progress?.chapterUid == currentChapter.chapterUid
                        && (constructorData.page == -1 || mAudioIterator?.progress?.page == constructorData.page)) {
                    return@bindObservable
                }

                if (this.currentChapter != null || (constructorData.chapterUid != -1 && constructorData.chapterUid != Int.MIN_VALUE)) {
                    if (!(AudioPlayService.isGlobalPlaying() && AudioPlayService.getCurrentAudioItem() != null &&
                            AudioPlayService.getCurrentAudioItem()!!.bookId == constructorData.bookId)) {
                        return@bindObservable
                    }
                }

                if (mBook!!.shouldHideTTS) {
                    return@bindObservable
                }
                lectureView.renderCurrentRead(currentChapter,
                        BookHelper.isEPUB(mBook), constructorData.posInChar, constructorData.tipsPage, isRead,
                        currentReviewWithExtra != null)
                lectureView.displayCurrentReadView(true)
            }
        }
    }

    /**
     * Called with the reader's position. While TTS plays, the tip is hidden when that chapter and
     * page match the iterator's progress. While it does not and a chapter is current, the tip is
     * hidden: on the same chapter the progress thumb moves to the time estimated for the position,
     * and on another chapter the page switches to the current chapter at position 0 without
     * playing. Other cases show a tip for the reader's chapter if chapterList has it.
     */
    override fun calculateIfShowCurrentReading(chapterUid: Int, position: Int, page: Int, tipsPage: Int) {
        if (this.mBook?.shouldHideTTS == true) return

        if (mAudioIterator?.isTTSPlaying() == true) {
            if (mAudioIterator?.progress != null && chapterUid == mAudioIterator?.progress!!.chapterUid && page == mAudioIterator?.progress!!.page) {
                //如果在播放，且跟上次记录的一样进行隐藏
                lectureView.displayCurrentReadView(false)
                return
            }
        } else {
            val currentChapterTmp = currentChapter
            if (currentChapterTmp != null) {//TTS没有播放的时候
                lectureView.displayCurrentReadView(false) // 如果已经在试听列表中，那么就不要显示当前阅读
                if (currentChapter?.chapterUid == chapterUid) {
                    val speed = TTSSetting.getInstance().speed
                    // Title examples: "Chapter One" has no Chinese characters and no digits, so
                    // isNative is true; "Chapter 1" has a digit and gives false, as does any title
                    // with Chinese characters; a blank title counts as Chinese, and a null title
                    // leaves isChineseBook null, so isNative is false.
                    val isChineseBook = currentChapterTmp.title?.let { title -> title.isBlank() || title.any { it in '\u4e00'..'\u9fa5' } }
                    // a non-blank title without Chinese characters or digits
                    val isNative = isChineseBook == false && currentChapterTmp.title?.let { title -> title.any { it.isDigit() } } == false
                    lectureView.updateProgressThumb(worldToTime(position, speed, isNative), audioDuration)

                } else {//非当前章节时
                    switchToChapter(bookId, currentChapterTmp, 0, false)
                }
                return
            }
        }
        val currentChapter = chapterList.firstOrNull { it.chapterUid == chapterUid }
        if (currentChapter != null) {
            KVLog.AudioBook.Audio_Book_Current_Expose.report()
            lectureView.renderCurrentRead(currentChapter,
                    BookHelper.isEPUB(mBook!!), position, tipsPage, false,
                    currentReviewWithExtra != null)
            lectureView.displayCurrentReadView(true)
        }
    }

    /**
     * Routes by enum ordinal, so the order in which ProgressInfo.Type declares its values decides
     * the routing: audio ordinals 0 and 1 go to lastPlayChapter, 4 and 5 to lastPlayReview, read
     * ordinals 2 and 3 to lastReadProgress. Fields are only overwritten here, never cleared, so a
     * chapter progress from an earlier call stays next to a newer review progress.
     */
    private fun updateProgress(progressInfo: Pair<ProgressInfo?, ProgressInfo?>) {
        audioProgressInfo = progressInfo.first
        val readProgressInfo = progressInfo.second
        when (audioProgressInfo?.type?.ordinal) {
            0, 1 -> lastPlayChapter = audioProgressInfo
            4, 5 -> lastPlayReview = audioProgressInfo
            else -> WRLog.log(Log.DEBUG, TAG, "audio progress info type: ${audioProgressInfo?.type}")
        }

        when (readProgressInfo?.type?.ordinal) {
            2, 3 -> lastReadProgress = readProgressInfo
            else -> WRLog.log(Log.DEBUG, TAG, "read progress info type: ${readProgressInfo?.type}")
        }
    }

    /**
     * Saves the play record only for the lecturer the toolbar switched to, and only once; the save
     * runs in the background with errors dropped and passes an empty TTSProgress.
     */
    private fun uploadLecturerProgress(review: ReviewWithExtra, time: Int) {
        WRLog.log(Log.INFO, TAG, "upload progress review $review, elapsed: $time, toolbarSwitchToLecturer: $toolbarSwitchToLecturer")
        if (toolbarSwitchToLecturer == review.author?.userVid) {
            toolbarSwitchToLecturer = ""
            mLectureReviewService.saveLectureReviewRecord(bookId, review, time, TTSProgress(), true).subscribeOn(WRSchedulers.background()).onErrorResumeNext { Observable.empty() }.subscribe()
        }
    }

    /**
     * buyReviewsCount is the balance count from initBuyLecturesOperationHandler, -1 when none, so
     * the share dialog opens only for a positive count. If the iterator holds a review that is not
     * playing and was among the bought ids, playback resumes at its saved elapsed time; a repeated
     * id starts it again. Free reviews are bought automatically at the end.
     */
    fun dealBuyLecturesResult(reviewIds: List<String>, authorVid: String, buyReviewsCount: Int) {
        setBookInMyShelf(true)
        lectureView.renderShelfButton(isBookInMyShelf)
        val audioIterator = mAudioIterator

        if (audioIterator != null && reviewIds.isNotEmpty()) {
            updatePaidReviews(authorVid, reviewIds)
        }
        if (buyReviewsCount > 0 && reviewIds.isNotEmpty()) { //支付成功
            showLectureShareDialog(currentReviewWithExtra, false, null, false)
        }
        val playingIterator = mAudioIterator
        if (playingIterator != null && playingIterator.playingReview != null && !playingIterator.isPlaying()) {
            reviewIds.forEach {
                if (it == playingIterator.playingReview!!.reviewId) {
                    playAudio(mAudioPlayContext.getAudioElapsed(playingIterator.playingReview!!.audioId))
                }
            }
        }
        autoBuyFreeReviews()
    }

    /**
     * A non-empty chapterList is reused; a null or empty one is loaded again. Each result replaces
     * chapterList, starts TTS setup in the background and becomes one TTS entry for the iterator;
     * errors are logged and still passed on to the subscriber.
     */
    override fun getChapterObservable(bookId: String): Observable<ComplexAudioData> {
        val callable = chapterList?.let {
            if (it.isNotEmpty()) {
                Observable.just(it)
            } else Observable.fromCallable { chapterListCallable(bookId) }.flatMap {
                chapterListFlatMap(bookId, it)
            }
        } ?: Observable.fromCallable { chapterListCallable(bookId) }.flatMap {
            chapterListFlatMap(bookId, it)
        }
        return callable.map { chapterList ->
            this.chapterList = chapterList
            initTTSInBackground()
            generateAudioDatas(chapterList)
        }.doOnError {
            WRLog.log(Log.ERROR, TAG, "sync chapter Failed ", it)

        }
    }

    /**
     * With a review id, reviews are read and loaded around that review; without one, by lecturer
     * starting at index 0. getReviewDataFlatMap joins the stored list with the load, and
     * generateAudioDatas keeps the result for userVid only, emitting null when no lectures come
     * out.
     */
    override fun getReviewData(userVid: String, reviewId: String): Observable<ComplexAudioData?> {
        val listFromDB = if (reviewId.isNotBlank()) WRKotlinService.of(LectureReviewService::class.java)
                .getBookLectureReviewListFromDB(bookId = constructorData.bookId, reviewId = reviewId)
        else WRKotlinService.of(LectureReviewService::class.java)
                .getBookLectureReviewListFromDB(bookId = constructorData.bookId, userVid = userVid, lectureIdx = 0, forward = false)

        val loadList = if (reviewId.isNotBlank()) WRKotlinService.of(LectureReviewService::class.java).loadBookLectureReviews(bookId = constructorData.bookId, reviewId = reviewId)
        else WRKotlinService.of(LectureReviewService::class.java).loadBookLectureReview(bookId = constructorData.bookId, userVid = userVid)

        val listCallable = listFromDB.flatMap { reviews ->
            getReviewDataFlatMap(loadList, listFromDB, reviews)
        }.map { reviews ->
            generateAudioDatas(userVid, reviews)
        }
        return listCallable
    }

    override fun goToFriendListening() {
        OsslogCollect.logReport(OsslogDefine.LectureList.Lecture_List_Click_FriendList)
        startFragment(SimpleListeningListFragment.create(bookId, BaseReadingListFragment.PageType.friendsPage))
    }

    /**
     * Result codes are matched as they stand. Code 3 goes to buyBookHandleFun; code 0 marks the
     * Book and the iterator's copy paid, updates the buy button for a given chapter, and plays
     * that chapter when the iterator is idle and playAfterBuy or userAction is set; code 11 opens
     * the returned url, "" when missing; other codes are logged. The code-0 branch needs
     * mAudioIterator.
     */
    override fun initBuyBookOperationHandler(book: Book, chapter: Chapter?, playAfterBuy: Boolean, userAction: Boolean): PayOperationHandler {
        return addBookMemberShipHandleFun(PayOperationHandler().addHandleFun(3,
                buyBookHandleFun(this, book, chapter, playAfterBuy, userAction))
                .addHandleFun(0) {
                    KVLog.AudioBook.Audio_Book_Purchase_Done.report()
                    WRLog.log(Log.DEBUG, TAG, "tts pay book success:${it.oldPrice},bookId:${bookId},map:${it.map}")
                    book.paid = true
                    mAudioIterator?.book?.paid = true
                    mAudioIterator?.successBuyBook()
                    if (chapter != null) {
                        lectureView.renderBuyInfoButton(chapter, book)
                    }
                    if (!mAudioIterator!!.isPlaying() && chapter != null && (playAfterBuy || userAction)) {
                        playChapter(chapter)
                    }
                    if (userAction) {
                        mPayService.checkAddLimitFreeBookPushTips(fragment, mBook)
                    }
                })
                .addHandleFun(11) {
                    fragment.startFragment(WebViewExplorer(it.url ?: "", ""))
                }.addDefaultFun {
                    WRLog.log(Log.DEBUG, TAG, "tts pay book err:${it.errorCode}")
                }
    }

    /**
     * Codes 0 and 14 both mark the chapter bought, refresh its buy button and play it when the
     * iterator is idle and playback was asked for; only code 0 copies the auto-buy choice to the
     * book. Code 3 goes to buyChapterHandleFun, and the common chapter handlers are appended last.
     */
    override fun initBuyChapterOperationHandler(book: Book, chapter: Chapter, playAfterBuy: Boolean, userAction: Boolean): PayOperationHandler {
        return addBookMemberShipHandleFun(PayOperationHandler()
                .addHandleFun(0) {
                    KVLog.AudioBook.Audio_Book_Purchase_Done.report()
                    mAudioIterator?.successBuyChapter(chapter.chapterUid)
                    lectureView.renderBuyInfoButton(chapter, book)
                    if (!mAudioIterator!!.isPlaying() && (playAfterBuy || userAction)) {
                        playChapter(chapter)
                    }
                    book.setIsAutoPay(if (it.autoBuyType) 1 else 0)
                }.addHandleFun(14) {
                    mAudioIterator?.successBuyChapter(chapter.chapterUid)
                    lectureView.renderBuyInfoButton(chapter, book)
                    if (!mAudioIterator!!.isPlaying() && (playAfterBuy || userAction)) {
                        playChapter(chapter)
                    }
                }.addHandleFun(3,
                        buyChapterHandleFun(this, book, chapter, playAfterBuy, userAction))
                .addChapterCommonHandleFun(book))
    }

    /**
     * The current review's button is refreshed when there is one; only without a review is the
     * chapter's button refreshed.
     */
    override fun doAfterAutoBuyFreeReviews() {
        currentReviewWithExtra?.let {
            lectureView.renderBuyInfoButton(it)
        } ?: run {
            currentChapter?.let {
                lectureView.renderBuyInfoButton(it, presenter.book!!)
            }
        }
    }

    /**
     * With a chapter on screen the reader opens at the TTS position. TTS progress for this book is
     * preferred: its chapter offset, sentence offset and sentence progress are summed and
     * converted from text to HTML offset, e.g. 120 + 30 + 5 gives txt2html(155). Otherwise
     * constructorData.posInChar is converted, and a chapter missing from storage gives 0.
     */
    override fun goToBookReading() {
        mBook?.let { book ->
            val chapter = currentChapter
            if (chapter != null) {
                OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_TTS_Reader)
                var bookId = this.bookId
                var chapterUid = chapter.chapterUid
                val progress: TTSProgress? = mAudioIterator?.progress
                var pos: Int
                if (progress != null && progress.bookId.isNotBlank() && progress.bookId == this.bookId) {
                    // continue from the TTS position of this book
                    WRLog.log(Log.DEBUG, TAG, "tts(from progress) gotoReadBook bookId:${progress.bookId},chapterUid:${progress.chapterUid},pos:${progress.chapterPosInChar}")
                    val chapterIndex: ChapterIndex? = BookStorage.sharedInstance()
                            .getChapter(progress.bookId, progress.chapterUid)
                    if (chapterIndex != null) {
                        bookId = progress.bookId
                        chapterUid = progress.chapterUid
                        pos = chapterIndex.txt2html(progress.chapterPosInChar + progress.sentencePosOffset + progress.sentenceProgress)
                        Watchers.of(TTSReaderWatcher::class.java).ttsTurnToPos(bookId, chapterUid, pos)
                    } else {
                        pos = 0
                    }
                } else {
                    WRLog.log(Log.DEBUG, TAG, "tts gotoReadBook bookId:$bookId,chapterUid:$chapterUid,pos:${constructorData.posInChar}")
                    val chapterIndex: ChapterIndex? = BookStorage.sharedInstance()
                            .getChapter(bookId, chapterUid)
                    pos = chapterIndex?.txt2html(constructorData.posInChar) ?: 0
                }

                // A negative offset becomes 0 before either reader uses it.
                pos = Math.max(0, pos)

                // turn the page in the reader that is already open, otherwise open a new one
                var turnedInReader = true
                // When the page manager returns an open BookFragment for the same book whose
                // activity is not finishing, that reader turns to the position and this page pops
                // back; otherwise a new reader activity starts at the chapter and position.
                val lastFragment = WRPageManager.shareInstance().getFragment(2)
                if (lastFragment is BookFragment && lastFragment.activity != null) {
                    val activity = lastFragment.requireActivity()
                    if (!activity.isFinishing && lastFragment.readerCursor.bookId == bookId) {
                        Watchers.of(TTSReaderWatcher::class.java).ttsTurnToPos(bookId, chapterUid, pos)
                    } else {
                        turnedInReader = false
                    }
                } else {
                    turnedInReader = false
                }

                if (!turnedInReader && pos >= 0) {
                    startActivityForResult(ReaderFragmentActivity.createIntentForReadBook(context, bookId,
                            mBook?.type ?: 0, chapterUid, pos, BookFrom.Default), 1000)
                } else {
                    popBackStack()
                }
            } else {
                // Without a chapter, that is while a review is on screen, the reader opens at the
                // book's default start with a slide transition.
                OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_Lecture_To_Reader)
                startActivityForResult(ReaderFragmentActivity.createIntentForReadBook(context, book.bookId, book.type), 1000)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    /**
     * The given book wins over mBook; with both null nothing opens. fragment must be a
     * CalvaZaFragment for the cast.
     */
    override fun goToBookDetail(book: Book?) {
        OsslogCollect.logReport(OsslogDefine.LectureList.Lecture_List_Click_BookInfo)
        (book ?: mBook)?.let {
            BookEntrance.gotoBookDetailFragmentForResult(fragment as CalvaZaFragment, it, 1000, BookDetailEntranceData(BookDetailFrom.LECTURE))
        }
    }

    /**
     * With a review on screen the stored value is scaled by the account's audio speed, e.g.
     * elapsed 10000 at speed 1.5 is stored as 15000; for chapters it is stored unchanged.
     */
    override var elapsed: Int = 0
        set(elapsed) {
            field = if (currentReviewWithExtra != null) {
                (AccountSettingManager.getInstance().audioPlaySpeed * elapsed).toInt()
            } else {
                elapsed
            }
        }

    override val lecturerUserVid: String get() {
        return constructorData.userVid
    }

    /**
     * The review's audioId is preferred; a chapter gives its id as a string, and "" means neither
     * is loaded.
     */
    override val currentAudioId: String get() {
        currentReviewWithExtra?.let {
            return it.audioId
        }

        currentChapter?.let {
            return it.id.toString()
        }
        return ""
    }


    /**
     * The lecture list is loaded for the current review's author, falling back to currentUserVid;
     * for chapters the cached chapterList goes to the view as it is.
     */
    override fun getListData() {
        if (currentReviewWithExtra != null) {
            reviewViewModel.getLectureList(bookId, currentReviewWithExtra?.author?.userVid
                    ?: currentUserVid)
        } else if (currentChapter != null) {
            lectureView.setChapters(this, chapterList)
        }
    }

    /**
     * Codes 0 and 14 mark every bought chapter in the iterator, but only when the iterator's
     * playing chapter is among them is its buy button refreshed and playback started if idle; code
     * 0 also stores the auto-buy choice on the book. The default handler is empty.
     */
    override fun initBuyChaptersOperationHandler(book: Book, chapters: IntArray): PayOperationHandler {
        return addBookMemberShipHandleFun(PayOperationHandler()
                .addHandleFun(0) {
                    KVLog.AudioBook.Audio_Book_Purchase_Done.report()
                    book.isAutoPay = if (it.autoBuyType) 1 else 0
                    mAudioIterator?.successBuyChapters(chapters)
                    val currentChapter = mAudioIterator?.getPlayingChapter()
                    val chapterId = currentChapter?.chapterUid

                    chapters.forEach {
                        if (currentChapter != null && chapterId != null && chapterId == it) {
                            lectureView.renderBuyInfoButton(currentChapter, book)
                            if (!mAudioIterator!!.isPlaying()) {
                                playChapter(currentChapter)
                            }
                        }
                    }
                }.addHandleFun(14) {
                    mAudioIterator?.successBuyChapters(chapters)
                    val currentChapter = mAudioIterator?.getPlayingChapter()
                    val chapterId = currentChapter?.chapterUid

                    chapters.forEach {
                        if (currentChapter != null && chapterId != null && chapterId == it) {
                            lectureView.renderBuyInfoButton(currentChapter, book)
                            if (!mAudioIterator!!.isPlaying()) {
                                playChapter(currentChapter)
                            }
                        }
                    }
                }.addChapterCommonHandleFun(book))
                .addDefaultFun { }
    }

    /**
     * Codes 0 and 14 preload the review audio, ignoring errors, record the review as paid for the
     * lecturer in constructorData, and refresh the auto-buy type only for a review that is not
     * free, before free reviews are bought automatically.
     */
    override fun initBuyLectureOperationHandler(review: ReviewWithExtra, playAfterBuy: Boolean): PayOperationHandler {
        return addBookLectureMemberShipHandleFun(PayOperationHandler()
                .addHandleFun(arrayOf(0, 14)) {
                    // 开始加载试听
                    WRLog.log(Log.DEBUG, TAG, "payLectureFragment onBuySuccess:" + it.price)
                    WRAudioManager.preload(review.audioId, review.reviewId, false, false, true)
                            .onErrorResumeNext { Observable.empty() }
                            .subscribe()

                    updatePaidReviews(constructorData.userVid, arrayListOf(review.reviewId))

                    if (!ReviewHelper.isFreeReview(review)) {
                        mAudioIterator?.refreshLectureAutoBuyType(constructorData.userVid, it.autoBuyType)
                    }

                    autoBuyFreeReviews()

                    // When the global player is paused, playback restarts only if the iterator is
                    // not already on this review; in any other state it starts at the saved
                    // elapsed time of the review's audio.
                    if (playAfterBuy) {
                        if (AudioPlayService.isGlobalPlaying() && AudioPlayService.isGlobalPaused()) {
                            if (!(mAudioIterator?.isLecturePlaying(review.reviewId) == true)) {
                                playAudio(mAudioPlayContext.getAudioElapsed(review.audioId))
                            }
                        } else {
                            playAudio(mAudioPlayContext.getAudioElapsed(review.audioId))
                        }
                    }

                    lectureView.renderBuyInfoButton(review)

                    setBookInMyShelf(true)
                    lectureView.renderShelfButton(isBookInMyShelf)
                    // A free review always opens the share dialog; a paid one only when the result
                    // carries a LECTURE_MYZY balance above 0. The review is then made available
                    // offline.
                    if (ReviewHelper.isFreeReview(review)) {//免费lecture分享
                        showLectureShareDialog(review, false, null, false, playAfterBuy)
                    } else {
                        if (it.map["LECTURE_MYZY"] != null) {
                            val myzy = it.map["LECTURE_MYZY"] as LectureBalance
                            if (myzy.myzy > 0) {
                                OsslogCollect.logReport(OsslogDefine.BuyWin.LECTURE_BUY_WIN_TIPS)
                                showLectureShareDialog(review, false, null, true, playAfterBuy)
                            }
                        }
                    }

                    offlineLecture(review)
                }
                .addHandleFun(3) {
                    showGotoDepositDialog(review, -1)
                }.addHandleFun(5) {
                    lectureView.renderBuyInfoButton(review)
                })
                .addDefaultFun { WRLog.log(Log.DEBUG, TAG, "payLectureFragment error:" + it.errorCode) }
    }

    /**
     * Result codes 0, 5 and 14 refresh the button and resume at elapsed; code 2 only refreshes it.
     * Code 3 acts only for the review on screen and only once elapsed reaches the fixed threshold
     * in the code: while the iterator plays, a different audio held by the global player is
     * stopped before the deposit dialog opens.
     */
    override fun initBuyLectureOperationHandlerWhilePlaying(review: ReviewWithExtra, elapsed: Int): PayOperationHandler {
        return addBookLectureMemberShipHandleFun(PayOperationHandler().addHandleFun(arrayOf(0, 5, 14)) {
            lectureView.renderBuyInfoButton(review)
            playAudio(elapsed)
            offlineLecture(review)
        }.addHandleFun(2) {
            lectureView.renderBuyInfoButton(review)
        }.addHandleFun(3) {
            if (review.reviewId == currentReviewWithExtra?.reviewId) {
                if (elapsed >= 262900) {
                    if (mAudioIterator?.isPlaying() == true) {
                        AudioPlayService.getCurrentAudioItem()?.let {
                            if (it.audioId != currentReviewWithExtra?.audioId) {
                                mAudioPlayContext.stop(it.audioId)
                            }
                        }
                    }
                    showGotoDepositDialog(review, elapsed)
                }
            }
        }).addDefaultFun {
            lectureView.renderBuyInfoButton(review)
        }
    }

    /**
     * Code 3 opens the deposit dialog without a review. Codes 0 and 14 show a toast on success,
     * set the auto-buy type for the author, and read LECTURE_MYZY as an Int: a positive value is
     * passed on as the count, anything else as -1. Example: 2 opens the share dialog in
     * dealBuyLecturesResult, a missing value does not.
     */
    override fun initBuyLecturesOperationHandler(authorVid: String, reviews: List<Review>, reviewIds: List<String>, lecturePlay: Boolean): PayOperationHandler {
        return addBookLectureMemberShipHandleFun(PayOperationHandler().addHandleFun(3) {
            showGotoDepositDialog(null, -1)
        }.addHandleFun(arrayOf(0, 14)) {
            if (it.isSuccess) {
                if (it.autoBuyType) {
                    Toasts.s("已开启自动购买，可在 我 - 账户 中关闭")
                } else {
                    Toasts.s(resourcesFetcher.getString(R.string.pay_buy_success) + "，消费" + WRUIUtil.regularizePrice(it.price.toFloat()) + "元")
                }
            }

            mAudioIterator?.refreshLectureAutoBuyTypeBuyAuthor(authorVid, it.autoBuyType)
            var myzy = -1
            (it.map["LECTURE_MYZY"] as? Int)?.let {
                if (it > 0) {
                    myzy = it
                }
            }

            dealBuyLecturesResult(reviews.map { it.reviewId }, authorVid, myzy)
        })
    }

    /**
     * Code 9 opens the share dialog with the gift; the result's review must be a ReviewWithExtra
     * for the cast.
     */
    override fun initPaidLectureOperationHandler(gift: LectureGift?): PayOperationHandler {
        return addBookLectureMemberShipHandleFun(PayOperationHandler().addHandleFun(9) {
            showLectureShareDialog(it.review as ReviewWithExtra, false, gift, true)
        })
    }

    override fun isBookCanInviteLock(): Boolean {
        return mInviteLockEvent.isBookCanInviteLock(bookId)
    }

    override fun isLectureCanInviteLock(reviewWithExtra: ReviewWithExtra?): Boolean {
        return mInviteLockEvent.isLectureCanInviteLock(bookId,reviewWithExtra)
    }

    /**
     * Undoes onCreateView: the play context is released and its timer unbound, both watchers and
     * the presenter leave Watchers, and the view drops its list watcher.
     */
    override fun onDestroy() {
        releaseAudioPlayContext()
        unbindLectureLockWatcher()
        unbindBookChapterGetWatcher()
        Watchers.unbind(this)
        lectureView.unbindListWatcher()
    }

    override fun onPause() {
        changePosInShelf()
    }

    /**
     * Another page may have started a new iterator while this one was paused; a
     * LectureAudioIterator for a related book replaces the local one and is handed to the play
     * context. The playing review, else the playing chapter, is then reported through onPlayAudio,
     * and membership info is refreshed only when an iterator exists.
     */
    override fun onResume() {
        // 切换时重新绑定 mAudioIterator
        val iter = AudioPlayService.getCurAudioIter()
        if (iter is LectureAudioIterator && BookHelper.isRelatedBook(book, iter.book.bookId)) {
            if (mAudioIterator != iter) {
                mAudioIterator = iter
                mAudioPlayContext.iterable = mAudioIterator
            }
        }
        val audioIter = mAudioIterator
        if (audioIter != null) {
            val review = audioIter.playingReview
            val chapter = audioIter.playingChapter
            if (review != null) {
                onPlayAudio(review.audioId, audioIter)
            } else if (chapter != null) {
                onPlayAudio(chapter.id.toString(), audioIter)
            }
            refreshMemberCardInfo()
        }
    }

    /**
     * Watchers are bound before start so events raised while the book is loading reach this
     * presenter.
     */
    override fun onCreateView() {
        bindLectureLockWatcher()
        bindBookChapterGetWatcher()
        Watchers.bind(this)

        lectureView.showLoading()
        start()
    }

    override fun onStartListen(review: ReviewWithExtra) {
        playAudio(0)
    }

    override fun loadLecturer(): Observable<LectureVidRank> {
        return getVidRankMapsObservable().flatMap { findCurrentLectureVidRank(it) }
    }

    /**
     * Runs only while no review is on screen, so it does not change what is being listened to. The
     * toggle's lecturer is the author of the last rendered review; else, without a last played
     * review id, the last lecturer in vidRankMap's insertion order, which needs a non-empty map;
     * else the author of the last played review read without related data. A missing author gives
     * "".
     */
    @SuppressLint("CheckResult")
    override fun loadLectureItem() {
        bindObservable(getVidRankMapsObservable(), onNext = {
            if (currentReviewWithExtra == null) { // 防止此时切换正在听的内容
                var lecturer: String? = if (lastLectureReview != null) {
                    lastLectureReview?.author?.userVid ?: ""
                } else if (lastPlayReview?.reviewId.isNullOrEmpty()) {
                    vidRankMap.keys.last()
                } else {
                    WRKotlinService.of(SingleReviewService::class.java)
                            .getReviewWithoutRelated(lastPlayReview!!.reviewId)?.author?.userVid ?: ""
                }
                WRLog.log(Log.INFO, TAG, "show toggleView lecturer: $lecturer")
                lecturer?.let { lectureView.renderLecturerToggleView(vidRankMap, it) }
                        ?: lectureView.renderLecturerToggleView(null, "")
            }
        }, onError = {
            WRLog.log(Log.INFO, TAG, "get toggleView lecturer error: $it")
        })
    }

    /**
     * With switchAccount the whole page switches to the review without autoplay; otherwise only
     * the cover, controller, buy button, section and list are refreshed, and the cover is told
     * whether more than one lecturer is ranked.
     */
    override fun onPlayReview(review: ReviewWithExtra, switchAccount: Boolean) {
        if (switchAccount) {
            switchToReview(constructorData.bookId, review, false)
        } else {
            lectureView.renderBookCoverInfoTextView(mBook!!, review, vidRankMap.size > 1)
            lectureView.renderPlayController(review, mAudioPlayContext, duration = audioDuration)
            lectureView.renderBuyInfoButton(review)
            lectureView.toggleReviewSection(false)
            lectureView.refreshList()
            bindReviewModel(review.reviewId)
        }
    }

    /**
     * The chapter counterpart: switchAccount switches the page using constructorData.autoPlay;
     * otherwise the chapter views refresh and the review model binds to this chapter.
     */
    override fun onPlayChapter(chapter: Chapter, switchAccount: Boolean) {
        if (switchAccount) {
            switchToChapter(bookId, chapter, autoPlay = constructorData.autoPlay)
        } else {
            lectureView.renderBookCoverInfoTextView(mBook!!, chapter)
            lectureView.renderPlayController(chapter, mBook!!, mAudioPlayContext, duration = audioDuration)
            lectureView.renderBuyInfoButton(chapter, mBook!!)
            lectureView.toggleReviewSection(true)
            lectureView.refreshList()
            bindReviewModel(bookId, chapter.chapterUid)
        }
    }

    override fun playReview(review: ReviewWithExtra) {
        playNewAudio(review)
    }

    /**
     * Converts elapsed into a character position; -1 from getPlayerPosInChar means no position, so
     * the chapter plays without seeking.
     */
    override fun playCurrentChapter() {
        currentChapter?.let { chapter ->
            val lastChapterId = getPlayerPosInChar(chapter, elapsed)
            presenter.playChapter(chapter, lastChapterId, lastChapterId != -1)
        }
    }

    /**
     * Only events for this book count. If the local iterator is not the one playing, the global
     * LectureAudioIterator takes its place. State values are compared as they stand: 8 records
     * lastChapter when the current chapter's id matches audioId, 4 and 5 are ignored, 1 reports
     * playback and refreshes base info with the playing review, and others only report playback.
     */
    override fun onPlayerStateChanged(bookId: String, audioId: String, state: Int) {
        if (constructorData.bookId == bookId) {
            val playIter = AudioPlayService.getCurAudioIter()
            if (mAudioIterator != null
                    && true != mAudioIterator?.isCurPlayLectureAudioIterator
                    && playIter != null
                    && playIter is LectureAudioIterator) {
                mAudioIterator = playIter
            }
            mAudioIterator?.let { iterator ->
                when (state) {
                    8 ->
                        if (currentChapter?.id.toString() == audioId) {
                            lastChapter = currentChapter?.chapterUid ?: -1
                        }
                    4, 5 -> {
                    }
                    1 -> {
                        onPlayAudio(audioId, iterator)
                        refreshLectureBaseInfo(iterator.playingReview)
                    }
                    else -> onPlayAudio(audioId, iterator)
                }
            }
        }
    }

    override fun loadRecommendLectureList(refresh: Boolean, page: Boolean) {
        if (recommendListLoaded && !refresh) {
        }
    }

    /**
     * Fetched in the background and rendered on the main thread; a failed fetch is replaced by an
     * empty stream, so the count is simply not updated.
     */
    override fun loadRelatedUserInfo() {
        WRKotlinService.of(ReadingStatService::class.java)
                .syncBookListeningStatCount(bookId)
                .onErrorResumeNext(Observable.empty())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    lectureView.renderFriendReadingCount(it.todayListeningCount)
                }, { throwable ->
                    WRLog.log(Log.ERROR, TAG, "Error loadRelatedUserInfo(): $throwable")
                })
    }

    /**
     * What the listen button of a paid dialog (onBuyClick) was pressed on: the whole book or the
     * chapter.
     */
    object PayBookReport {
        enum class BuyType { BOOK, CHAPTER }
    }

    /**
     * Only logs which dialog's listen button was pressed, with the current chapter.
     */
    private fun sendOnBuyBookReport(type: PayBookReport.BuyType) {
        WRLog.log(Log.INFO, TAG, "listen from paid dialog: $type bookId:$bookId chapter:${currentChapter?.chapterUid}")
    }

    /**
     * The listen button of the paid-book dialog: the current chapter plays, on the main thread.
     */
    private inner class OnStartPayForPaidBookObservable : () -> Unit {
        override fun invoke() {
            playCurrentChapter()
        }
    }

    /**
     * The same for the paid-chapter dialog.
     */
    private inner class OnStartPayForPaidChapterObservable : () -> Unit {
        override fun invoke() {
            playCurrentChapter()
        }
    }

    /**
     * Both post onStart to the main thread with zero delay.
     */
    private fun startPayForPaidBook(onStart: () -> Unit) {
        runOnMainThread(onStart, 0L)
    }

    private fun startPayForPaidChapter(onStart: () -> Unit) {
        runOnMainThread(onStart, 0L)
    }

    /**
     * A review on screen is bought directly. For a chapter: a book bought as a whole and already
     * paid gets the paid-book dialog; a book sold by chapter whose chapter costs nothing more gets
     * the paid-chapter dialog; otherwise the book or chapter purchase starts. In both dialogs the
     * listen button dismisses and plays the current chapter.
     */
    override fun onBuyClick() {
        KVLog.AudioBook.Audio_Book_Purchase_Click.report()
        currentReviewWithExtra?.let {review ->
            buyReview(review, true)
            return
        }
        currentChapter?.let { chapter ->
            val chapterPaid = BookHelper.isBuyUnitChapters(mBook!!)
                    && !BookHelper.isChapterCostMoney(mBook!!, chapter.chapterIdx, chapter.price, chapter.paid)
            val bookPaid = BookHelper.isBuyUnitBook(mBook!!) && BookHelper.isPaid(mBook!!)
            if (bookPaid) {
                BookBuyDetailForPaidFragment(
                        mBook!!,
                        BaseBookBuyDetailFragment.BookPayFrom.BOOK_LECTURE,
                        arrayOf<CharSequence>(resourcesFetcher.getString(R.string.listen)),
                        arrayOf(BookBuyDetailForPaidFragment.OnDialogActionButtonClick { dialog, _ ->
                            dialog.dismiss()
                            sendOnBuyBookReport(PayBookReport.BuyType.BOOK)
                            startPayForPaidBook(OnStartPayForPaidBookObservable())
                        })
                ).show(activity!!.supportFragmentManager, "PayBook")
            } else if (chapterPaid) {
                ChapterPaidFragment(
                        mBook!!,
                        chapter,
                        BaseBookBuyDetailFragment.BookPayFrom.BOOK_LECTURE,
                        arrayOf<CharSequence>(resourcesFetcher.getString(R.string.listen)),
                        arrayOf(BookBuyDetailForPaidFragment.OnDialogActionButtonClick { dialog, _ ->
                            dialog.dismiss()
                            sendOnBuyBookReport(PayBookReport.BuyType.CHAPTER)
                            startPayForPaidChapter(OnStartPayForPaidChapterObservable())
                        })
                ).show(activity!!.supportFragmentManager, "PayChapter")
            } else {
                buyBookOrChapter(mBook!!, chapter, true, true)
            }
        }
    }

    /**
     * Hops to the main thread, then, only for this book, updates the cached rank's status and
     * shows a toast: statuses 3 and 4 use the finished message, 5 the error message, others none.
     */
    override fun lecturerOfflineStatusChange(bookId: String, lectureVidRank: LectureVidRank, status: Int) {
        val vid = lectureVidRank.vid
        WRLog.log(Log.DEBUG, TAG, "lecture offline change bookId: $bookId, userVid: $vid, status: $status")
        runOnMainThread({
            if (bookId == this@BookLecturePresenter.bookId) {
                vidRankMap[vid]?.offlineStatus = status
                when (status) {
                    3, 4 -> {
                        Toasts.s(String.format(context.getString(R.string.bookshelf_offline_finish), mBook?.title ?: ""))
                    }
                    5 -> {
                        Toasts.s(String.format(context.getString(R.string.bookshelf_offline_error), mBook?.title ?: ""))
                    }
                }
            }
        }, 0)
    }

    override fun onToolbarSwitch(userVid: String) {
        toolbarSwitchToLecturer = userVid
    }

    override fun receiveMemberShip() {
        mMemberShipPresenter.receiveMemberShip()
    }

    override fun releaseAudioPlayContext() {
        mAudioPlayContext.release(true)
        lectureView.unBindTImeOff()
    }

    /**
     * Hides the tip. Another chapter, or none on screen, switches to the chapter from chapterList
     * at posInChar with autoplay, and does nothing when the list lacks it; the same chapter plays
     * from posInChar, with -1 meaning no position.
     */
    override fun restoreCurrentReading(chapterUid: Int, posInChar: Int, reviewType: Int) {
        KVLog.AudioBook.Audio_Book_Current_Click.report()
        lectureView.displayCurrentReadView(false)
        val currentChapter = currentChapter
        if (currentChapter == null || chapterUid != currentChapter.chapterUid) {
            val chapter = chapterList.firstOrNull {
                it.chapterUid == chapterUid
            }
            if (null != chapter) {
                switchToChapter(this.bookId, chapter, posInChar, true)
            }
        } else {
            playAudio(0, posInChar, posInChar != -1)
        }
    }


    /**
     * A playing review renders again from the player's elapsed time, 0 without a player. Only
     * without a review is a playing chapter stopped and started again.
     */
    override fun renderPlayingAudio() {
        val playingReview = mAudioIterator?.playingReview
        if (null != playingReview) {
            playNewAudio(playingReview, mAudioIterator?.playingPlayer?.elapsed ?: 0)
        }
        if (null == playingReview) {
            val playingChapter = mAudioIterator?.playingChapter
            if (null != playingChapter) {
                mAudioPlayContext.stop(playingChapter.id.toString())
                playChapter(playingChapter)
            }
        }
    }

    /**
     * Only for the loaded book, and only when the current lecturer's offline status is 2, does a
     * finished download mark the matching lecture review as present locally.
     */
    override fun reviewOfflineStatusChange(bookId: String?, vid: LectureVidRank?, reviewId: String?, status: AudioPreLoader.DownloadStatus) {
        if (mBook == null || constructorData.bookId != bookId) {
            return
        }
        val currentLecturer = getCurrentLecturer(vidRankMap)
        if (null != currentLecturer && currentLecturer.offlineStatus == 2) {
            val reviewWithExtra = findReview(reviewId)
            if (reviewWithExtra is LectureReviewWithExtra && status == AudioPreLoader.DownloadStatus.FINISH) {
                reviewWithExtra.isLectureExist = true
            }
            WRLog.log(4, TAG, "lecture download finish $reviewId status:$status")
        }
    }

    /**
     * The playing review's button is preferred; the chapter's is used only without one.
     */
    override fun renderPayView() {
        val playingReview = mAudioIterator?.playingReview
        if (null != playingReview) {
            lectureView.renderBuyInfoButton(playingReview)
        }
        if (null == playingReview) {
            val playingChapter = mAudioIterator?.playingChapter
            if (null != playingChapter) {
                lectureView.renderBuyInfoButton(playingChapter, mBook!!)
            }
        }
    }

    


    override fun setShareFrag(shareFrag: Int) {
        this.shareFrag = shareFrag
    }

    override fun showLectureShareTips(extra: ReviewWithExtra?, preLectureAvailable: Boolean, lectureGift: LectureGift?, isLectureListBuyLayoutExposed: Boolean, isSharedBookActionViewExposed: Boolean) {
        lectureView.showLectureShareTips(extra, preLectureAvailable, lectureGift, isLectureListBuyLayoutExposed, isSharedBookActionViewExposed)
    }

    /**
     * Only day and shareDay carry over, and a null result leaves the dialog's infiniteResult null.
     * Operation type 1 dismisses the dialog and type 2 only logs; without an activity nothing is
     * shown.
     */
    override fun showMemberShipDialog(result: InfiniteResult?) {
        val fragment = MemberShipReceiveFragment(MemberShipReceiveFragment.Type.AutoReceiveSuccess)
        // The dialog takes the payservice twin of InfiniteResult; the granted days carry over.
        fragment.infiniteResult = result?.let { received ->
            com.tencent.calvaza.payservice.domain.InfiniteResult().apply {
                day = received.day
                shareDay = received.shareDay
            }
        }
        val activity = activity
        activity?.let {
            fragment.show(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action1<MemberShipDialogOperation> {
                        override fun call(operation: MemberShipDialogOperation) {
                            when (operation.type) {
                                2 -> {
                                    val infiniteResult = operation.infiniteResult
                                    WRLog.log(4, TAG, "infiniteResult:$infiniteResult")
                                }
                                1 -> fragment.dismiss()
                                else -> {
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Takes in the synced book (iterator, cover, rank) and reads its local audio and read progress:
     * see StartBookFunc.
     */
    private fun startBookLectureData(book: Book): Observable<Pair<ProgressInfo?, ProgressInfo?>> {
        return StartBookFunc(this, Ref.LongRef()).call(book)
    }

    /**
     * Side loads start at once: listening counts, shelf state, recommendations, invite lock and
     * book sync. The main chain loads the book, runs StartBookFunc to get the progress pair,
     * records it with updateProgress, and turns constructorData into a Boolean: true for the
     * lecture path, false for chapters.
     */
    override fun start() {
        val bookInfoObservable = WRKotlinService.of(BookService::class.java).getBookInfo(bookId)
        loadRelatedUserInfo()
        refreshShelfInfo()
        var startTime = System.currentTimeMillis()
        System.currentTimeMillis()
        val observable = bookInfoObservable
                .flatMap { book ->
                    TIME
                    val loadTime = System.currentTimeMillis() - startTime
                    startTime = System.currentTimeMillis()
                    startBookLectureData(book)
                }
                .map(Func1<Pair<ProgressInfo?, ProgressInfo?>, Boolean> { progressInfos ->
                    TIME
                    val loadTime = System.currentTimeMillis() - startTime
                    updateProgress(progressInfos)
                    //根据不同场景，判断应该播放哪条书评或者章节
                    WRLog.log(3, TAG, "constructorData data: $constructorData")
                    // From the global button while something plays, the page follows the iterator:
                    // its playing review gives the lecture path with that review and lecturer,
                    // otherwise its playing chapter gives the chapter path.
                    if (constructorData.from == BookLectureFrom.GlobalButton && (mAudioIterator
                                    ?.playingReview != null
                                    || mAudioIterator?.playingChapter != null)) {
                        if (mAudioIterator?.playingReview != null) {
                            constructorData.shouldPlayReviewId = mAudioIterator?.playingReview!!.reviewId
                            constructorData.userVid = mAudioIterator?.playingReview!!.author.userVid
                            WRLog.log(3, TAG, "shouldPlayReview: from global button reviewId: ${constructorData.shouldPlayReviewId} userVid: ${constructorData.userVid}")
                            return@Func1 true
                        } else {
                            constructorData.chapterUid = mAudioIterator?.playingChapter!!.chapterUid
                            WRLog.log(3, TAG, "shouldPlayReview: from global button chapterUid: ${constructorData.chapterUid}")
                            return@Func1 false
                        }
                    } else if (constructorData.from == BookLectureFrom.Reader && constructorData.chapterUid != Int.MIN_VALUE){
                        // From the reader with a chapter: if the global player is playing this
                        // book unpaused, a playing review gives the lecture path and a playing
                        // chapter the chapter path, and a tip is requested for the reader's
                        // chapter.
                        if (AudioPlayService.isGlobalPlaying() && !AudioPlayService.isGlobalPaused()
                          && AudioPlayService.getCurrentAudioItem()?.bookId == constructorData.bookId) {
                            //播放中
                            val currentAudioItem = AudioPlayService.getCurrentAudioItem()
                            if(currentAudioItem?.reviewId?.isNotBlank() == true) {
                                WRLog.log(3, TAG, "shouldPlayReview: from Reader and current is playing review")
                                constructorData.shouldPlayReviewId = AudioPlayService.getCurrentAudioItem()?.reviewId ?: ""
                                constructorData.userVid = AudioPlayService.getCurrentAudioItem()?.userVid ?: ""
                                showReadProgressTips(constructorData.chapterUid)
                                return@Func1 true
                            } else if (null != currentAudioItem?.chapter) {
                                WRLog.log(3, TAG, "shouldPlayReview: from Reader and current is playing chapter")
                                showReadProgressTips(constructorData.chapterUid)
                                // The reader's chapterUid was already passed to
                                // showReadProgressTips above, so the tip targets the reader's
                                // chapter while the page plays the chapter held by the player.
                                constructorData.chapterUid = currentAudioItem.chapter!!.chapterUid
                                return@Func1 false
                            } else {
                                WRLog.log(3, TAG, "shouldPlayReview: from Reader but have no data")
                                return@Func1 false
                            }
                        } else {
                            // With nothing playing, a last played review gives the lecture path
                            // and chapterUid becomes Int.MIN_VALUE, the value the checks here and
                            // in showReadProgressTips treat as no chapter target; without such a
                            // review the chapter path is taken.
                            if (lastPlayReview != null) {
                                constructorData.shouldPlayReviewId = lastPlayReview!!.reviewId
                                showReadProgressTips(constructorData.chapterUid)
                                constructorData.chapterUid = Int.MIN_VALUE
                                WRLog.log(3, TAG, "shouldPlayReview: from Reader" +
                                  " reviewId: ${constructorData.shouldPlayReviewId} userVid: ${constructorData.userVid}")
                            } else {
                                WRLog.log(3, TAG, "shouldPlayReview: from Reader")
                                return@Func1 false
                            }
                        }
                    } else if (constructorData.userVid.isNotBlank() || constructorData.shouldPlayReviewId.isNotBlank()) {
                        //直接根据 vid 和 reviewId 播放
                        WRLog.log(3, TAG, "shouldPlayReview: from normal way reviewId: ${constructorData.shouldPlayReviewId} userVid: ${constructorData.userVid}")
                    } else if (constructorData.chapterUid != Int.MIN_VALUE) {
                        // An explicit lecturer or review id above falls through to true; a target
                        // chapter alone gives the chapter path.
                        WRLog.log(3, TAG, "shouldPlayReview: from normal way chapterUid: ${constructorData.chapterUid}")
                        return@Func1 false
                    } else {
                        // Nothing was given: getRestoreInfo picks from saved progress, and the
                        // flag makes restorePageProgress decide again when newer progress arrives.
                        restoreFromHistory = true
                        return@Func1 getRestoreInfo()
                    }
                    true
                })
        bindObservable(observable, {
            renderLecturerOrChapters(it)
            // The first render uses start's decision; restorePageProgress then reloads progress
            // and may render again, reusing that decision unless the history flag asks for a fresh
            // one.
            restorePageProgress(if (restoreFromHistory) null else it)
        }, { throwable ->
            WRLog.log(6, TAG, "loadLectureData Failed ", throwable)
            onLoadError()
        })
        loadRecommendLectureList(false, false)
        loadInviteLockInfo()
        syncBookInfo()
    }

    /**
     * constructorData is reset and refilled for the chapter, with from marking that the page
     * switched itself. lastPlayReview is cleared so review progress tips stop, and currentChapter
     * is set before updatePageView runs.
     */
    override fun switchToChapter(bookId: String?, chapter: Chapter, posInChar: Int, autoPlay: Boolean) {
        val targetBookId = bookId ?: constructorData.bookId
        constructorData.reset()
        constructorData.bookId = targetBookId
        constructorData.autoPlay = autoPlay
        constructorData.from = BookLectureFrom.LectureFragmentItSelf
        constructorData.posInChar = posInChar
        lastPlayReview = null
        currentChapter = chapter
        updatePageView(chapter)
    }

    /**
     * Resets constructorData to the lecturer, reads the stored play record to learn which review
     * to resume, and loads that lecturer's reviews. The review with that id, else the first,
     * becomes current and the page is updated with refresh. All of the lecturer's reviews are also
     * loaded in the background, errors ignored.
     */
    override fun switchToLecturer(bookId: String?, userVid: String, autoPlay: Boolean) {
        val realBookId = bookId ?: constructorData.bookId

        constructorData.reset()
        constructorData.bookId = realBookId
        constructorData.userVid = userVid
        constructorData.autoPlay = autoPlay
        constructorData.from = BookLectureFrom.LectureFragmentItSelf
        lastPlayReview = null
        currentReviewWithExtra = null

        val loadObs = WRKotlinService.of(LectureReviewService::class.java)
                .getBookLectureRecord(realBookId, userVid)
                .flatMap {
                    constructorData.shouldPlayReviewId = it.second
                    getReviewData(userVid, it.second)
                }

        bindObservable(loadObs, {
            it?.userLectures?.reviews?.run {
                //根据传入的ReviewId去数据里面找，找不到无脑取第一个
                currentReviewWithExtra = firstOrNull {
                    it.reviewId == constructorData.shouldPlayReviewId
                } ?: first()
            }
            currentReviewWithExtra?.let { review ->
                updatePageView(review, true)
                presenter.getListData()
            }
        })

        WRKotlinService.of(LectureReviewService::class.java)
                .autoLoadAllReviews(realBookId, userVid)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    Observable.empty()
                }.subscribe()
    }

    /**
     * A synchronous switch: the review and its author become the target and the current review
     * before updatePageView runs.
     */
    override fun switchToReview(bookId: String?, review: ReviewWithExtra, autoPlay: Boolean) {
        val realBookId = bookId ?: constructorData.bookId

        constructorData.reset()
        constructorData.bookId = realBookId
        constructorData.shouldPlayReviewId = review.reviewId
        constructorData.userVid = review.author.userVid
        constructorData.autoPlay = autoPlay
        constructorData.from = BookLectureFrom.LectureFragmentItSelf
        lastPlayReview = null
        currentReviewWithExtra = review

        updatePageView(review)
    }

    override fun unbindBookChapterGetWatcher() {
        Watchers.unbind(mBookChapterGetWatcher)
    }

    override fun unbindLectureLockWatcher() {
        Watchers.unbind(mLectureLockWatcher)
    }

    /**
     * The review becomes the target; lastChapter is taken from chapter progress before both
     * chapter fields are cleared, so the TTS toggle still knows the last chapter.
     */
    override fun updatePageView(review: ReviewWithExtra, refresh: Boolean) {
        var time = 0
        constructorData.shouldPlayReviewId = review.reviewId
        constructorData.userVid = review.author?.userVid ?: constructorData.userVid
        if (lastChapter == -1) {
            lastChapter = (lastPlayChapter ?: lastReadProgress)?.chapterUid ?: -1
        }
        lastPlayChapter = null
        lastReadProgress = null
        lastLectureReview = review
        val audioDataLoaded = mAudioIterator?.findReview(review.reviewId) != null
        // Audio data is fetched when refresh is asked or the iterator lacks this review: the
        // ranked lecturer's vid, else constructorData.userVid, selects the reviews, which join the
        // iterator, and the iterator's playing review is set to the current one.
        if (refresh || !audioDataLoaded) {
            val observable = loadLecturer().flatMap {
                val userVid = it?.vid ?: constructorData.userVid
                getReviewData(userVid, constructorData.shouldPlayReviewId)
            }
            bindObservable(observable, {
                addDataToIterator(mAudioIterator, it)
                mAudioIterator?.run {
                    setPlayingReview(mAudioIterator?.run {
                        findReview(currentReviewWithExtra?.reviewId)
                    })
                }

                lectureView.renderPlayController(review, mAudioPlayContext, time, audioDuration)
                uploadLecturerProgress(review, time)
            }, {
                WRLog.log(6, TAG, "switch from chapter to review error reviewId=${review.reviewId}, Error: $it")
            })
        }
        bindReviewModel(constructorData.shouldPlayReviewId)
        reviewViewModel.syncReaderTips(constructorData.bookId, "lecture")

        // The TTS toggle needs the chapter list; when no chapter is current it shows lastChapter,
        // else the last chapter. Books without the reading entrance show the toggle with no
        // chapter.
        if (canShowReadingEntrance(mBook!!)) {
            bindObservable(getChapterObservable(constructorData.bookId), {
                if (currentChapter == null) {
                    //注意这里是reviewUi，所以取的是最后播放的chapterUid
                    val chapter = chapterList.find { it.chapterUid == lastChapter }
                            ?: chapterList.last()
                    lectureView.renderTTSToggleView(chapter, mBook!!)
                }
            }, {
                WRLog.log(6, TAG, "get chapter error, $it")
            })
        } else {
            lectureView.renderTTSToggleView(null, mBook!!)
        }
        lectureView.toggleReviewSection(false)
        getCurrentLecturer(vidRankMap)?.let {
            lectureView.renderPlayListCount(it.totalCount, it.soldoutTotalCount)
        }
        lectureView.renderTypeButtonView(false)
        lectureView.renderBookCoverInfoTextView(mBook!!, review, vidRankMap.count() > 1)
        lectureView.updateSpeedSettingView(AccountSettingManager.getInstance().audioPlaySpeed, false)
        lectureView.renderPlayController(review, mAudioPlayContext, time, audioDuration)
        lectureView.renderBuyInfoButton(review)
        lectureView.hideLectureShareTips()
        WRLog.log(4, TAG, "render review use time: ${System.currentTimeMillis() - startTime}")

        // With autoplay, playback continues from the global player's elapsed time only when it is
        // already on this audio, else from 0. Without autoplay the elapsed time is read in the
        // background; 0 for the last played review falls back to its saved offset times 1000, e.g.
        // 42 gives 42000, and the controller is drawn again.
        if (constructorData.autoPlay) {
            val currentPlay = if (AudioPlayService.isGlobalPlaying() && AudioPlayService.getCurrentAudioItem()?.audioId == review.audioId) {
                AudioPlayService.getAudioElapsed(review.audioId)
            } else {
                0
            }
            playAudio(review, currentPlay)
        } else {
            Observable.fromCallable { AudioPlayService.getAudioElapsed(review.audioId).toLong() }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(WRSchedulers.background()).subscribe {
                time = if (it.toLong() == 0L && lastPlayReview?.reviewId == review.reviewId) {
                    lastPlayReview!!.offset * 1000
                } else {
                    it.toInt()
                }
                lectureView.renderPlayController(review, mAudioPlayContext, time, audioDuration)
            }
        }
    }

    /**
     * After a successful share of a balance gift, the gift record is marked first-shared when free
     * and deleted otherwise, and the share state is reset. Any other successful share with
     * shareFrag SHARE_INFINITE requests the infinite reward; a failed one shows a toast.
     */
    override fun wxShareFinish(isSucceed: Boolean) {
        WRLog.log(3, TAG,
                "wxShareEnd():$isSucceed;isMyzyShare=$isMyzyShare;mMyzyShareReviewId=$mMyzyShareReviewId isFreeMyzy=$isFreeMyzy")
        if (isSucceed) {
            if (isMyzyShare) {
                if (isShareToFriend) {
                    OsslogCollect.logReport(OsslogDefine.BuyWin.LECTURE_BUY_WIN_CLICK_FRIENDS_SUCCESS)
                } else {
                    OsslogCollect.logReport(OsslogDefine.BuyWin.LECTURE_BUY_WIN_CLICK_TIMELINE_SUCCESS)
                }
                if (isFreeMyzy) {
                    mLectureReviewService.updateLectureGiftFirstSucc(mMyzyShareReviewId)
                } else {
                    mLectureReviewService.delLectureGift(mMyzyShareReviewId)
                }
                isFreeMyzy = true
                isMyzyShare = false
                mMyzyShareReviewId = ""

            } else if (shareFrag == SHARE_INFINITE) {
                bindObservable(WRKotlinService.of(PayService::class.java).newReceiveInfinite("share", "reader"), { })
            }
        } else {
            if (shareFrag == SHARE_INFINITE) {
                Toasts.s("分享失败")
            }
        }
    }

    /**
     * The same review seeks to offset; another review is switched to with autoplay.
     */
    override fun restoreCurrentReading(review: ReviewWithExtra, offset: Int) {
        lectureView.displayCurrentReadView(false)
        if (review.reviewId == currentReviewWithExtra?.reviewId) {
            safeSeek(review, offset, true)
        } else {
            switchToReview(constructorData.bookId, review, true)
        }
    }

    /**
     * All chapters form one TTS entry; addDataToIterator keeps a single TTS entry, so a new list
     * replaces the old one.
     */
    private fun generateAudioDatas(chapterInfos: List<LectureChapter>): ComplexAudioData {
        return ComplexAudioData(ComplexAudioData.Type.TTS,
                BookChapters(mBook!!, chapterInfos))
    }

    // Blank titles count as Chinese here
    private fun hasChinese(title: CharSequence): Boolean =
            title.isBlank() || title.any { c -> c in '\u4e00'..'\u9fa5' }

    // A title counts as English when it is not blank and has neither Chinese characters nor digits
    private fun isEnglishTitle(title: CharSequence?): Boolean =
            title != null && !hasChinese(title) && !title.any { c -> Character.isDigit(c) }

    /**
     * Targets the chapter and adds chapter data only when the iterator is not playing a chapter,
     * so a playing chapter list is not replaced. The lecturer toggle is loaded and the play list
     * count is the chapter count.
     */
    override fun updatePageView(chapter: Chapter, speed: Int) {
        constructorData.chapterUid = chapter.chapterUid
        if (mAudioIterator != null && mAudioIterator?.getPlayingChapter() == null) {
            addDataToIterator(mAudioIterator, generateAudioDatas(chapterList))
        }
        lastPlayReview = null
        bindReviewModel(constructorData.bookId, chapter.chapterUid)
        reviewViewModel.syncReaderTips(constructorData.bookId, "tts")
        loadLectureItem()
        lectureView.toggleReviewSection(true)
        lectureView.renderPlayListCount(chapterList.size, 0)
        lectureView.renderTypeButtonView(true)
        lectureView.updateSpeedSettingView(ReaderSQLiteStorage.sharedInstance()!!.setting.baiduReadingSpeed.toFloat(), true)
        lectureView.renderPlayController(chapter, mBook!!, mAudioPlayContext, duration = audioDuration)
        lectureView.renderBookCoverInfoTextView(mBook!!, chapter)
        lectureView.renderBuyInfoButton(chapter, mBook!!)
        lectureView.hideLectureShareTips()
        WRLog.log(Log.INFO, TAG, """render chapter use time: ${System.currentTimeMillis() - startTime}""")
        // A character position wins: an audio item without an id ends the method here; with
        // autoplay playback starts at the position, otherwise the controller and thumb show its
        // estimated time, with English titles estimated separately.
        if (constructorData.posInChar != -1) {
            val audioItem = LectureAudioIterator.createAudioItem(chapter, bookId, book!!.title)
            if (audioItem.audioId == null) {
                return
            }
            val offset = constructorData.posInChar
            val isEnglish = isEnglishTitle(chapter.title)
            val time = offset.worldToTime(speed, isEnglish)
            if (constructorData.autoPlay) {
                playAudio(0, constructorData.posInChar, true)
            } else {
                lectureView.renderPlayController(chapter, mBook!!, mAudioPlayContext, time, audioDuration)
                lectureView.updateProgressThumb(constructorData.posInChar.worldToTime(TTSSetting.instance.speed,
                        isEnglishTitle(chapter.title)), audioDuration)
            }
        } else if (constructorData.autoPlay) {
            // Without a position, autoplay starts at 0.
            playAudio(0)
        } else {
            // 当前章节直接用内存中的进度，否则从数据库读取播放记录
            val lastPlayChapter = lastPlayChapter
            // For the chapter in lastPlayChapter the in-memory offset is used; lastPlayChapter is
            // assigned from audioProgressInfo in updateProgress. Other chapters read the play
            // record in the background and start at 0 when it belongs to another chapter or is
            // missing.
            if (lastPlayChapter != null && lastPlayChapter.chapterUid == chapter.chapterUid) {
                val chapterOffset = audioProgressInfo!!.chapterOffset
                lectureView.renderPlayController(chapter, mBook!!, mAudioPlayContext,
                        chapterOffset.worldToTime(speed, chapter.title?.let { title -> hasChinese(title) } == false),
                        audioDuration)
            } else {
                Observable.fromCallable { mLectureReviewService.getLecturePlayRecord(bookId) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(WRSchedulers.background())
                        .subscribe { record ->
                            val time = record?.ttsProgress?.run {
                                if (this.chapterUid != chapter.chapterUid) {
                                    0
                                } else {
                                    this.chapterPosInChar.worldToTime(speed, isEnglishTitle(chapter.title))
                                }
                            } ?: 0
                            WRLog.log(Log.DEBUG, TAG, ("""restore chapter progress: progress: $time, posInChar: """ + record?.ttsProgress?.chapterPosInChar))
                            lectureView.renderPlayController(chapter, mBook!!, mAudioPlayContext,
                                    time, audioDuration)
                        }
            }

        }
    }

    override fun gotoDeposit(extra: ReviewWithExtra?, value: Int) {

    }


}
