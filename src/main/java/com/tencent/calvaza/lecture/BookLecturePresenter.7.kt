package com.tencent.calvaza.lecture

import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.audio.cache.AudioPreLoader
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.membership.fragment.MemberShipDialogOperation
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment
import com.tencent.calvaza.model.customizeDomain.ProgressInfo
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.LectureGift
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineLecturerWatcher
import com.tencent.calvaza.pay.model.InfiniteResult
import com.tencent.calvaza.review.lecture.model.LectureReviewWithExtra
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.tts.watcher.TTSDownLoadSuccessWatcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.kvlog.KVLog
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1

class BookLecturePresenter : BaseLecturePresenter(), TTSProxy,
        TTSDownLoadSuccessWatcher, OfflineLecturerWatcher {
    val TAG: String = BookLecturePresenter::class.java.simpleName

    val TIME = ""
    private var elapsed = 0
    private var restoreFromHistory = false
    private var shareFrag = 0

    private var lastPlayReview: ProgressInfo? = null

    override fun restoreCurrentReading(chapterUid: Int, posInChar: Int, reviewType: Int) {
        KVLog.AudioBook.Audio_Book_Current_Click.report()
        lectureView.displayCurrentReadView(false)
        val currentChapter = currentChapter
        // A different or missing current chapter triggers a switch with autoplay. If chapterUid is
        // not in chapterList, nothing happens.
        if (currentChapter == null || chapterUid != currentChapter.chapterUid) {
            val chapter = chapterList.firstOrNull {
                it.chapterUid == chapterUid
            }
            if (null != chapter) {
                switchToChapter(this.bookId, chapter, posInChar, true)
            }
        } else {
            // Same chapter: play from posInChar. A posInChar of -1 plays without seeking.
            playAudio(0, posInChar, posInChar != -1)
        }
    }


    override fun renderPlayingAudio() {
        // A playing review takes precedence; the chapter is only replayed when no review is
        // playing.
        val playingReview = mAudioIterator?.playingReview
        if (null != playingReview) {
            playNewAudio(playingReview, mAudioIterator?.playingPlayer?.elapsed ?: 0)
        }
        if (null == playingReview) {
            val playingChapter = mAudioIterator?.playingChapter
            if (null != playingChapter) {
                // The chapter's audio is stopped by its id before playChapter restarts it.
                mAudioPlayContext.stop(playingChapter.id.toString())
                playChapter(playingChapter)
            }
        }
    }

    override fun reviewOfflineStatusChange(bookId: String?, vid: LectureVidRank?, reviewId: String?, status: AudioPreLoader.DownloadStatus) {
        // Events for another book, or those arriving before mBook is loaded, are ignored.
        if (mBook == null || constructorData.bookId != bookId) {
            return
        }
        val currentLecturer = getCurrentLecturer(vidRankMap)
        if (null != currentLecturer && currentLecturer.offlineStatus == 2) {
            val reviewWithExtra = findReview(reviewId)
            // Only a FINISH status marks the lecture as present; other statuses change nothing.
            if (reviewWithExtra is LectureReviewWithExtra && status == AudioPreLoader.DownloadStatus.FINISH) {
                reviewWithExtra.isLectureExist = true
            }
            WRLog.log(4, TAG, "lecture download finish $reviewId status:$status")
        }
    }

    override fun renderPayView() {
        val playingReview = mAudioIterator?.playingReview
        if (null != playingReview) {
            lectureView.renderBuyInfoButton(playingReview)
        }
        if (null == playingReview) {
            val playingChapter = mAudioIterator?.playingChapter
            if (null != playingChapter) {
                // mBook!! throws if the book has not been loaded yet.
                lectureView.renderBuyInfoButton(playingChapter, mBook!!)
            }
        }
    }

    override fun setElapsed(elapsed: Int) {
        // Review positions are scaled by the play speed. For example, speed 1.5 and elapsed 1000
        // give 1500; chapters keep the raw value.
        this.elapsed = if (currentReviewWithExtra != null) {
            (AccountSettingManager.getInstance().audioPlaySpeed * elapsed).toInt()
        } else {
            elapsed
        }
    }


    override fun setShareFrag(shareFrag: Int) {
        this.shareFrag = shareFrag
    }

    override fun showLectureShareTips(extra: ReviewWithExtra?, preLectureAvailable: Boolean, lectureGift: LectureGift?, isLectureListBuyLayoutExposed: Boolean, isSharedBookActionViewExposed: Boolean) {
        lectureView.showLectureShareTips(extra, preLectureAvailable, lectureGift, isLectureListBuyLayoutExposed, isSharedBookActionViewExposed)
    }

    override fun showMemberShipDialog(result: InfiniteResult?) {
        val fragment = MemberShipReceiveFragment(MemberShipReceiveFragment.Type.AutoReceiveSuccess)
        fragment.infiniteResult = result
        val activity = activity
        // No dialog is shown when the presenter has no activity.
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
                                // Type 1 closes the dialog; type 2 only logs the result and leaves
                                // it open.
                                1 -> fragment.dismiss()
                                else -> {
                                }
                            }
                        }
                    })
        }
    }

    override fun start() {
        val bookInfoObservable = WRKotlinService.of(BookService::class.java).getBookInfo(bookId)
        loadRelatedUserInfo()
        refreshShelfInfo()
        var startTime = System.currentTimeMillis()
        System.currentTimeMillis()
        val observable = bookInfoObservable
                .flatMap { _ ->
                    TIME
                    val loadTime = System.currentTimeMillis() - startTime
                    // Re-stamped so the second interval measures only startBookLectureData, not
                    // the book info request.
                    startTime = System.currentTimeMillis()
                    startBookLectureData()
                }
                .map(Func1<Pair<ProgressInfo, ProgressInfo>, Boolean> { progressInfos ->
                    TIME
                    val loadTime = System.currentTimeMillis() - startTime
                    updateProgress(progressInfos)
                    //根据不同场景，判断应该播放哪条书评或者章节
                    WRLog.log(3, TAG, "constructorData data: $constructorData")
                    // Opened from the global button while the iterator already holds audio: keep
                    // playing that same review or chapter rather than what constructorData asked
                    // for.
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
                        // Reuse the global player's item only when it is actively playing, not
                        // paused, and belongs to this book. Otherwise fall back to lastPlayReview.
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
                                // The reader's chapterUid must go to showReadProgressTips before
                                // it is overwritten with the playing chapter's uid; swapping these
                                // two lines would show tips for the wrong chapter.
                                constructorData.chapterUid = currentAudioItem.chapter!!.chapterUid
                                return@Func1 false
                            } else {
                                WRLog.log(3, TAG, "shouldPlayReview: from Reader but have no data")
                                return@Func1 false
                            }
                        } else {
                            if (lastPlayReview != null) {
                                constructorData.shouldPlayReviewId = lastPlayReview!!.reviewId
                                showReadProgressTips(constructorData.chapterUid)
                                // Int.MIN_VALUE is the "no chapter" sentinel. Clearing it after
                                // the tips makes the load pick the last played review instead of
                                // the reader's chapter; this branch then falls through to true.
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
                        WRLog.log(3, TAG, "shouldPlayReview: from normal way chapterUid: ${constructorData.chapterUid}")
                        return@Func1 false
                    } else {
                        // Nothing identifies what to play, so restoreInfo decides. The flag makes
                        // the subscriber restore page progress with null instead of the result.
                        restoreFromHistory = true
                        return@Func1 restoreInfo
                    }
                    true
                })
        bindObservable(observable, {
            renderLecturerOrChapters(it)
            restorePageProgress(if (restoreFromHistory) null else it)
        }, { throwable ->
            WRLog.log(6, TAG, "loadLectureData Failed ", throwable)
            onLoadError()
        })
        loadRecommendLectureList(false, false)
        loadInviteLockInfo()
        syncBookInfo()
    }

    override fun switchToChapter(bookId: String?, chapter: Chapter, posInChar: Int, load: Boolean) {
        val targetBookId = bookId ?: constructorData.bookId
        // reset() wipes constructorData, so the book id is captured first. A null bookId keeps the
        // current book.
        constructorData.reset()
        constructorData.bookId = targetBookId
        constructorData.autoPlay = load
        // Marking the source as this fragment keeps later loads out of the GlobalButton and Reader
        // branches in start().
        constructorData.from = BookLectureFrom.LectureFragmentItSelf
        constructorData.posInChar = posInChar
        // Cleared so the Reader branch in start() cannot pick a review left over from before the
        // switch.
        lastPlayReview = null
        currentChapter = chapter
        updatePageView(chapter)
    }

}
