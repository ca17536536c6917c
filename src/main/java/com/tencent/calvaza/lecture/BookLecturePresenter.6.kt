package com.tencent.calvaza.lecture

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.model.customizeDomain.ProgressInfo
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineLecturerWatcher
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment
import com.tencent.calvaza.pay.fragment.BookBuyDetailForPaidFragment
import com.tencent.calvaza.pay.fragment.ChapterPaidFragment
import com.tencent.calvaza.readingstat.ReadingStatService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.tts.watcher.TTSDownLoadSuccessWatcher
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.kvlog.KVLog

import moai.core.watcher.Watchers

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

// This file is one part of the BookLecturePresenter class. It holds the lecture
// presenter's handling of offline status, toggle views, buy and play actions,
// and audio state. The members it uses from the other parts are:
//   private fun findCurrentLectureVidRank(map: LinkedHashMap<String, LectureVidRank>): Observable<LectureVidRank>
//   private fun getVidRankMapsObservable(): Observable<LinkedHashMap<String, LectureVidRank>>
//   private fun refreshMemberCardInfo()
//   fun bindBookChapterGetWatcher()
//   fun bindLectureLockWatcher()
//   fun getElapsed(): Int
//   fun start()
//   fun switchToReview(s: String?, review: ReviewWithExtra, z: Boolean)
//   fun unbindBookChapterGetWatcher()
//   fun unbindLectureLockWatcher()
class BookLecturePresenter(constructorData: BookLectureActivity.ConstructorData,
                                    context: Context,
                                    override val lectureView: BookLectureContract.View
) : BaseLecturePresenter(constructorData, context, lectureView), TTSProxy,
        TTSDownLoadSuccessWatcher, OfflineLecturerWatcher {

    private var lastLectureReview: ReviewWithExtra? = null
    private var lastPlayReview: ProgressInfo? = null
    private var recommendListLoaded = false
    val TAG: String = BookLecturePresenter::class.java.simpleName
    private var toolbarSwitchToLecturer: String? = null
    private var lastChapter = -1

    /**
     * Teardown mirrors the bindings made in onCreateView.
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

    override fun onResume() {
        // 切换时重新绑定 mAudioIterator
        val iter = AudioPlayService.getCurAudioIter()
        // Rebind only when the service's current iterator is a lecture iterator for a related
        // book, so audio from another book never takes over this screen.
        if (iter is LectureAudioIterator && BookHelper.isRelatedBook(book, iter.book.bookId)) {
            // The play context's iterable is reassigned only on a real change, keeping it in step
            // with mAudioIterator.
            if (mAudioIterator != iter) {
                mAudioIterator = iter
                mAudioPlayContext.iterable = mAudioIterator
            }
        }
        val audioIter = mAudioIterator
        if (audioIter != null) {
            val review = audioIter.playingReview
            val chapter = audioIter.playingChapter
            // A playing review wins over a playing chapter; a review is matched by its audioId, a
            // chapter by its id as a string.
            if (review != null) {
                onPlayAudio(review.audioId, audioIter)
            } else if (chapter != null) {
                onPlayAudio(chapter.id.toString(), audioIter)
            }
            // Member card info is refreshed only when an iterator exists.
            refreshMemberCardInfo()
        }
    }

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

    @SuppressLint("CheckResult")
    override fun loadLectureItem() {
        bindObservable(getVidRankMapsObservable(), onNext = {
            if (currentReviewWithExtra == null) { // 防止此时切换正在听的内容
                // Lecturer choice order: the last lecture review's author (empty if unknown), then
                // the last key of vidRankMap when there is no last played review id, then the
                // author of the fetched last played review. keys.last() throws on an empty map, so
                // vidRankMap must hold at least one lecturer here.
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

    override fun onPlayReview(review: ReviewWithExtra, switchAccount: Boolean) {
        if (switchAccount) {
            switchToReview(constructorData.bookId, review, false)
        } else {
            // The last argument tells the view whether more than one lecturer exists.
            lectureView.renderBookCoverInfoTextView(mBook!!, review, vidRankMap.size > 1)
            lectureView.renderPlayController(review, mAudioPlayContext, duration = getAudioDuration())
            lectureView.renderBuyInfoButton(review)
            lectureView.toggleReviewSection(false)
            lectureView.refreshList()
            bindReviewModel(review.reviewId)
        }
    }

    override fun onPlayChapter(chapter: Chapter, switchAccount: Boolean) {
        if (switchAccount) {
            switchToChapter(bookId, chapter, autoPlay = constructorData.autoPlay)
        } else {
            lectureView.renderBookCoverInfoTextView(mBook!!, chapter)
            lectureView.renderPlayController(chapter, mBook!!, mAudioPlayContext, duration = getAudioDuration())
            lectureView.renderBuyInfoButton(chapter, mBook!!)
            lectureView.toggleReviewSection(true)
            lectureView.refreshList()
            bindReviewModel(bookId, chapter.chapterUid)
        }
    }

    override fun playReview(review: ReviewWithExtra) {
        playNewAudio(review)
    }

    override fun playCurrentChapter() {
        currentChapter?.let { chapter ->
            val lastChapterId = getPlayerPosInChar(chapter, getElapsed())
            presenter.playChapter(chapter, lastChapterId, lastChapterId != -1)
        }
    }

    override fun onPlayerStateChanged(bookId: String, audioId: String, state: Int) {
        if (constructorData.bookId == bookId) {
            val playIter = AudioPlayService.getCurAudioIter()
            // The iterator is swapped only when it is not flagged as the current lecture iterator
            // (a null flag counts as not set) and the service is playing a lecture iterator.
            if (mAudioIterator != null
                    && true != mAudioIterator?.isCurPlayLectureAudioIterator
                    && playIter != null
                    && playIter is LectureAudioIterator) {
                mAudioIterator = playIter
            }
            mAudioIterator?.let { iterator ->
                when (state) {
                    // State 8 only records the current chapter's uid, and only when the finished
                    // audio id matches that chapter; a missing chapterUid stores -1.
                    8 ->
                        if (currentChapter?.id.toString() == audioId) {
                            lastChapter = currentChapter?.chapterUid ?: -1
                        }
                    // States 4 and 5 are deliberately ignored.
                    4, 5 -> {
                    }
                    // State 1 also refreshes the base info from the iterator's playing review,
                    // which may be null.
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

    override fun loadRelatedUserInfo() {
        // A failed sync becomes an empty stream, so nothing is rendered. The count is fetched on a
        // background scheduler and rendered on the main thread.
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

    override fun onBuyClick() {
        KVLog.AudioBook.Audio_Book_Purchase_Click.report()
        // A current review takes precedence; the return keeps the chapter purchase flow from also
        // running.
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
                        arrayOf(BookBuyDetailForPaidFragment.OnDialogActionButtonClick {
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
                        arrayOf(BookBuyDetailForPaidFragment.OnDialogActionButtonClick {
                            sendOnBuyBookReport(PayBookReport.BuyType.CHAPTER)
                            startPayForPaidChapter(OnStartPayForPaidChapterObservable())
                        })
                ).show(activity!!.supportFragmentManager, "PayChapter")
            } else {
                // This is the fallback when nothing is paid yet: it opens a purchase of the book
                // or chapter.
                buyBookOrChapter(mBook!!, chapter, isShowToast = true, isShowWhole = true)
            }
        }
    }

    override fun lecturerOfflineStatusChange(bookId: String, lectureVidRank: LectureVidRank, status: Int) {
        val vid = lectureVidRank.vid
        WRLog.log(Log.DEBUG, TAG, "lecture offline change bookId: $bookId, userVid: $vid, status: $status")
        // The rank map update and toasts run on the main thread, and events for other books are
        // dropped. Statuses 3 and 4 show the finish message, 5 the error message, and others only
        // update the map.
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
        // The chosen lecturer is only stored here.
        toolbarSwitchToLecturer = userVid
    }

    override fun receiveMemberShip() {
        mMemberShipPresenter.receiveMemberShip()
    }

    override fun releaseAudioPlayContext() {
        mAudioPlayContext.release(true)
        lectureView.unBindTImeOff()
    }
}
