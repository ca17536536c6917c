package com.tencent.calvaza.lecture

import android.util.Log
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.customizeDomain.ProgressInfo
import com.tencent.calvaza.model.customizeDomain.TTSProgress
import com.tencent.calvaza.model.domain.OfflineLecture
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineLecturerWatcher
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.tts.watcher.TTSDownLoadSuccessWatcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.kvlog.KVLog

import moai.core.watcher.Watchers

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class BookLecturePresenter : BaseLecturePresenter(), TTSProxy, TTSDownLoadSuccessWatcher, OfflineLecturerWatcher {
    val TAG: String = BookLecturePresenter::class.java.simpleName

    private var lastReadProgress: ProgressInfo? = null
    private var lastPlayReview: ProgressInfo? = null
    private var audioProgressInfo: ProgressInfo? = null
    private var lastPlayChapter: ProgressInfo? = null

    private val mLectureLockWatcher = LectureLockWatcher(this)
    private val mBookChapterGetWatcher = BookChapterGetWatcher(this)

    private var mAudioIteratorSubscription: Subscription? = null
    private var toolbarSwitchToLecturer: String? = null

    override fun bindAudioIterator() {
        val audioIterator = mAudioIterator ?: return
        // Dropping the previous subscription keeps a single subscriber, so lecture operations are
        // not handled twice after a rebind.
        if (mAudioIteratorSubscription != null) {
            if (!mAudioIteratorSubscription!!.isUnsubscribed) {
                mAudioIteratorSubscription?.unsubscribe()
            }
        }
        val lectureOperation = audioIterator.subscribeLectureOperation()
        this.mAudioIteratorSubscription = bindObservable(lectureOperation, AudioIteratorSubscriber(audioIterator), {
            WRLog.log(Log.ERROR, TAG, "mAudioIterator.subscribeLectureOperation failed", it)
        })
    }

    override fun bindBookChapterGetWatcher() {
        Watchers.bind(mBookChapterGetWatcher, AndroidSchedulers.mainThread())
    }

    override fun bindLectureLockWatcher() {
        Watchers.bind(mLectureLockWatcher, AndroidSchedulers.mainThread())
    }

    override fun bookDownloadProgress(bookId: String?, type: Int, progress: Int) {
        WRLog.log(Log.DEBUG, TAG, "bookDownloadProgress: $bookId, type: $type, percent: $progress userVid: ${currentReviewWithExtra?.author?.userVid} ")
        // Only progress for this book is handled. Type 3 needs a current chapter, type 2 needs a
        // current review, and other types are ignored.
        if (bookId == this.bookId && type == 3 && currentChapter != null) {
            val observable = Observable.fromCallable(BookDownloadCallable(bookId))
            bindObservable(observable, BookDownloadProgressHandler(progress))
        } else if (bookId == this.bookId && type == 2 && currentReviewWithExtra != null) {
            val observable = Observable.fromCallable {
                val request = WRKotlinService.of(OfflineService::class.java)
                // A missing author queries with an empty vid.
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

                // With a chapter already current, or a real chapter given at construction (neither
                // -1 nor Int.MIN_VALUE), the tip only appears while global playback belongs to
                // this book.
                if (this.currentChapter != null || (constructorData.chapterUid != -1 && constructorData.chapterUid != Int.MIN_VALUE)) {
                    if (!(AudioPlayService.isGlobalPlaying && AudioPlayService.currentAudioItem != null &&
                            AudioPlayService.currentAudioItem!!.bookId == constructorData.bookId)) {
                        return@bindObservable
                    }
                }

                // This throws if mBook has not been loaded yet.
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

    override fun calculateIfShowCurrentReading(chapterUid: Int, position: Int, page: Int, tipsPage: Int) {
        if (this.mBook?.shouldHideTTS == true) return

        // While TTS plays the same chapter and page, the tip is hidden. Any other position falls
        // through and the tip is shown.
        if (mAudioIterator?.isTTSPlaying == true) {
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
                    // A null title gives null here, so isNative below is false. A blank title
                    // counts as Chinese.
                    val isChineseBook = currentChapterTmp.title?.let { title -> title.isBlank() || title.any { it in '\u4e00'..'\u9fa5' } }
                    // a non-blank title without Chinese characters or digits
                    val isNative = isChineseBook == false && currentChapterTmp.title?.let { title -> title.any { it.isDigit() } } == false
                    // The word position is converted to a playback time using the current TTS
                    // speed, so the thumb matches what TTS would reach at that position.
                    lectureView.updateProgressThumb(worldToTime(position, speed, isNative), audioDuration)

                } else {//非当前章节时
                    // A different chapter restarts from offset 0 without autoplay.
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

    private fun updateProgress(progressInfo: Pair<ProgressInfo?, ProgressInfo?>) {
        audioProgressInfo = progressInfo.first
        val readProgressInfo = progressInfo.second
        // These ordinal checks depend on the declaration order of the progress type enum, so
        // reordering its constants silently changes which field is updated. Ordinals 0 and 1 go to
        // the chapter, and 4 and 5 go to the review. A null pair member falls to the else branch,
        // and the earlier last* values are kept.
        when (audioProgressInfo?.type?.ordinal) {
            0, 1 -> lastPlayChapter = audioProgressInfo
            4, 5 -> lastPlayReview = audioProgressInfo
            else -> WRLog.log(Log.DEBUG, TAG, "audio progress info type: ${audioProgressInfo?.type}")
        }

        // Only ordinals 2 and 3 count as reading progress. Anything else, including null, leaves
        // lastReadProgress unchanged.
        when (readProgressInfo?.type?.ordinal) {
            2, 3 -> lastReadProgress = readProgressInfo
            else -> WRLog.log(Log.DEBUG, TAG, "read progress info type: ${readProgressInfo?.type}")
        }
    }

    private fun uploadLecturerProgress(review: ReviewWithExtra, time: Int) {
        WRLog.log(Log.INFO, TAG, "upload progress review $review, elapsed: $time, toolbarSwitchToLecturer: $toolbarSwitchToLecturer")
        // The record is saved only for the first upload after a toolbar switch to this lecturer.
        // Clearing the marker makes later uploads skip it. Save errors are swallowed.
        if (toolbarSwitchToLecturer == review.author?.userVid) {
            toolbarSwitchToLecturer = ""
            mLectureReviewService.saveLectureReviewRecord(bookId, review, time, TTSProgress(), true).subscribeOn(WRSchedulers.background()).onErrorResumeNext { Observable.empty() }.subscribe()
        }
    }

    fun dealBuyLecturesResult(reviewIds: List<String>, authorVid: String, buyReviewsCount: Int) {
        isBookInMyShelf = true
        lectureView.renderShelfButton(isBookInMyShelf)
        val audioIterator = mAudioIterator

        // Paid reviews are updated only when an iterator exists, and an empty purchase list
        // changes nothing.
        if (audioIterator != null && reviewIds.isNotEmpty()) {
            updatePaidReviews(authorVid, reviewIds)
        }
        if (buyReviewsCount > 0 && reviewIds.isNotEmpty()) { //支付成功
            showLectureShareDialog(currentReviewWithExtra, false, null, false)
        }
        val playingIterator = mAudioIterator
        // Playback resumes at the saved elapsed time only when the paused review is among the ones
        // just bought.
        if (playingIterator != null && playingIterator.playingReview != null && !playingIterator.isPlaying) {
            reviewIds.forEach {
                if (it == playingIterator.playingReview!!.reviewId) {
                    playAudio(mAudioPlayContext.getAudioElapsed(playingIterator.playingReview!!.audioId))
                }
            }
        }
        autoBuyFreeReviews()
    }
}
