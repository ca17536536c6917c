package com.tencent.calvaza.lecture

import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.bookshelf.domain.BookChapters
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.model.LectureChapter
import com.tencent.calvaza.model.customizeDomain.ProgressInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineLecturerWatcher
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.tts.watcher.TTSDownLoadSuccessWatcher
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import moai.core.watcher.Watchers

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class BookLecturePresenter(AudioPlayContext: AudioPlayContext, LectureArg: LectureArg) :
        BaseLecturePresenter(AudioPlayContext, LectureArg), TTSProxy, TTSDownLoadSuccessWatcher, OfflineLecturerWatcher {

    val TAG = BookLecturePresenter::class.java.simpleName

    private val startTime: Long = System.currentTimeMillis()

    private var lastReadProgress: ProgressInfo? = null

    private var lastPlayReview: ProgressInfo? = null

    private var lastPlayChapter: ProgressInfo? = null

    private var lastLectureReview: ReviewWithExtra? = null

    private val mLectureLockWatcher = LectureLockWatcher()

    private val mBookChapterGetWatcher: BookChapterGetWatcher = BookChapterGetWatcher()

    private var shareFrag: Int = 0

    private var lastChapter: Int = -1

    override fun switchToLecturer(bookId: String?, userVid: String, autoPlay: Boolean) {
        val realBookId = bookId ?: constructorData.bookId

        // Reset first so fields left from an earlier source, such as from, do not carry over.
        constructorData.reset()
        constructorData.bookId = realBookId
        constructorData.userVid = userVid
        constructorData.autoPlay = autoPlay
        constructorData.from = BookLectureFrom.LectureFragmentItSelf
        // Cleared so the offset fallback in updatePageView cannot match a review from the previous
        // lecturer.
        lastPlayReview = null
        currentReviewWithExtra = null

        val loadObs = WRKotlinService.of(LectureReviewService::class.java)
                .getBookLectureRecord(realBookId, userVid)
                .flatMap {
                    // The record's second element becomes the review to play before its data is
                    // fetched.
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

        // Loads all reviews in the background; errors are swallowed and the result is ignored.
        WRKotlinService.of(LectureReviewService::class.java)
                .autoLoadAllReviews(realBookId, userVid)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    Observable.empty()
                }.subscribe()
    }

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

    override fun updatePageView(review: ReviewWithExtra, refresh: Boolean) {
        // Captured by the closures below; the async branch at 182 assigns it later, so renders
        // that run earlier still see 0.
        var time = 0
        constructorData.shouldPlayReviewId = review.reviewId
        // Keeps the previous userVid when the review has no author.
        constructorData.userVid = review.author?.userVid ?: constructorData.userVid
        if (lastChapter == -1) {
            // Captured only while still -1, preferring the last played chapter over the read
            // progress; both sources are cleared right after, so later calls keep this first
            // value.
            lastChapter = (lastPlayChapter ?: lastReadProgress)?.chapterUid ?: -1
        }
        lastPlayChapter = null
        lastReadProgress = null
        lastLectureReview = review
        val audioDataLoaded = mAudioIterator?.findReview(review.reviewId) != null
        // Reload the lecturer data only when asked to refresh or when the iterator does not yet
        // hold this review.
        if (refresh || !audioDataLoaded) {
            val observable = loadLecturer().flatMap {
                val userVid = it?.vid ?: constructorData.userVid
                getReviewData(userVid, constructorData.shouldPlayReviewId)
            }
            bindObservable(observable, {
                addDataToIterator(mAudioIterator, it)
                mAudioIterator?.run {
                    // Playing review is picked from currentReviewWithExtra, which may differ from
                    // the review passed in.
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

        if (canShowReadingEntrance(mBook!!)) {
            bindObservable(getChapterObservable(constructorData.bookId), {
                // The TTS toggle is rendered here only when no chapter is currently playing.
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

        if (constructorData.autoPlay) {
            // Resume from the service's elapsed time only when the global player is already
            // playing this same audio; otherwise start from 0.
            val currentPlay = if (AudioPlayService.isGlobalPlaying() && AudioPlayService.getCurrentAudioItem()?.audioId == review.audioId) {
                AudioPlayService.getAudioElapsed(review.audioId)
            } else {
                0
            }
            playAudio(review, currentPlay)
        } else {
            // The elapsed time is read off the main thread; the render at 168 has already used 0,
            // and this one re-renders with the real position.
            Observable.fromCallable { AudioPlayService.getAudioElapsed(review.audioId).toLong() }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(WRSchedulers.background()).subscribe {
                // When the player reports 0 for this review, fall back to the offset saved in
                // lastPlayReview, multiplied by 1000, so an offset of 12 becomes 12000.
                time = if (it.toLong() == 0L && lastPlayReview?.reviewId == review.reviewId) {
                    lastPlayReview!!.offset * 1000
                } else {
                    it.toInt()
                }
                lectureView.renderPlayController(review, mAudioPlayContext, time, audioDuration)
            }
        }
    }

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
                // Reset after a successful share so the next share is not counted as a gift share.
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

    override fun restoreCurrentReading(review: ReviewWithExtra, offset: Int) {
        lectureView.displayCurrentReadView(false)
        // The same review seeks in place; a different one goes through a full switch with autoplay
        // on.
        if (review.reviewId == currentReviewWithExtra?.reviewId) {
            safeSeek(review, offset, true)
        } else {
            switchToReview(constructorData.bookId, review, true)
        }
    }

    private fun generateAudioDatas(chapterInfos: List<LectureChapter>): ComplexAudioData {
        // Chapters of the current book are wrapped as TTS audio data.
        return ComplexAudioData(ComplexAudioData.Type.TTS,
                BookChapters(mBook!!, chapterInfos))
    }

    companion object {
        private var SHARE_INFINITE = 0
    }
}
