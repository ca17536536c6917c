package com.tencent.calvaza.lecture.action

import android.util.Log
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.view.WRSeekBar
import com.tencent.calvaza.lecture.BookLectureContract
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.MpLecturePresenter
import com.tencent.calvaza.lecture.audio.MpLectureAudioIterator
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.lecture.view.BookLectureTimeOffDialogView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.LectureGift
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.pagecontainer.PageAdapter
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.review.model.AddReviewBuilder
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.tts.TTSPlayer
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.model.duration
import com.tencent.calvaza.tts.model.elapsed
import com.tencent.calvaza.tts.model.timeToWorld
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.ui.FreeSendPopupWindow
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.kvlog.KVLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import rx.Observable
import rx.Subscription

/**
 * Implements the lecture screen's click and seek-bar callbacks as default methods that mostly
 * delegate to presenter, while implementers supply elapsed, mPageAdapter and mCursor. elapsed is
 * the shared playback position: the seek bar callbacks write it, and the play, seek and skip
 * methods read it to decide where playback resumes. Reviews with type 16 take a separate path
 * through MpLectureAudioIterator and character-position lookups, and other reviews and chapters
 * use the presenter's plain audio iterator.
 */
interface BookLectureViewClickAction: BookLectureContract.ViewOnClickListener {

    /**
     * Toggles playback: if the seek bar reports playing or loading, the current audio is paused,
     * otherwise playback resumes from elapsed. The review and chapter branches are checked
     * independently, each acting only when presenter has a current item of that kind.
     */
    override fun onClickPlayButton() {
        val bookLectureSeekBar = presenter.lectureView.lectureSeekBar
        val audioId = audioId
        // Loading counts as playing, so a tap during buffering pauses instead of issuing a second
        // play.
        if (bookLectureSeekBar.mIsInPlaying || bookLectureSeekBar.mIsInLoading) {
            KVLog.AudioBook.Audio_Book_Pause_Click.report()
            OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_Pause)
            WRLog.log(
                    Log.DEBUG,
                    _TAG,
                    "click pause button: audioId: $audioId, isInLoading: ${bookLectureSeekBar.mIsInLoading}")
            presenter.pauseAudio(audioId)
        } else {
            KVLog.AudioBook.Audio_Book_Play_Click.report()
            WRLog.log(Log.DEBUG, _TAG, "click play button: audioId: $audioId")
            val review = presenter.currentReviewWithExtra
            if (review != null) {
                // A type 16 review uses the character-position overload only when the play context
                // is iterating an MpLectureAudioIterator; any other combination resumes the review
                // by time alone.
                if (review.type == 16 && audioPlayContext.iterable is MpLectureAudioIterator) {
                    presenter.playAudio(audioId, elapsed, getPlayMpPosInChar(review, elapsed))
                } else {
                    presenter.playAudio(review, elapsed)
                }
            }
            val chapter = presenter.currentChapter
            if (chapter != null) {
                // -1 means no character position could be worked out, and the third argument then
                // tells playChapter not to rely on it.
                val chapterPosInChar = getPlayerPosInChar(chapter, elapsed)
                presenter.playChapter(chapter, chapterPosInChar, chapterPosInChar != -1)
            }
        }
    }

    override fun onClickBookCover() {
        presenter.goToBookDetail()
    }

    override fun onClickBookLectureItem(item: Book) {
        OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_Recommends)
        // Opens a fresh lecture screen for the tapped book, tagged as launched from this screen.
        presenter.startNewLectureFragment(LectureConstructorData(item.bookId, BookLectureFrom.LectureFragmentItSelf))
    }

    /**
     * isSpeaker picks between the speaker settings dialog and the lecture list; the speaker path
     * uses book!!, so presenter.book must already be loaded.
     */
    override fun onClickBookInfoSwitchText(isSpeaker: Boolean) {
        if (isSpeaker) {
            presenter.lectureView.showSpeakerSettingDialog(presenter.book!!)
        } else {
            presenter.lectureView.showLectureList(
                    presenter.constructorData.userVid,
                    presenter.vidRankMap)
        }
    }

    override fun onClickTopBar() {
        presenter.lectureView.scrollToTop()
    }

    override fun onClickSourceButton() {
        presenter.goToBookReading()
    }

    override fun onClickShelfButton() {
        presenter.onShelfToolBarClick()
    }


    override fun onClickLecturerItem(lecturerId: String) {
        // Blank ids are ignored, so nothing is stopped when no lecturer is given.
        if (lecturerId.isNotBlank()) {
            // The current audio is stopped before the toolbar and lecturer switch, so the old
            // stream does not keep playing under the new lecturer.
            audioPlayContext.stop(presenter.currentAudioId)
            presenter.onToolbarSwitch(lecturerId)
            presenter.switchToLecturer(presenter.bookId, lecturerId, false)
        }
    }

    /**
     * Stops the current audio first, then switches either to TTS for chapterUid or to the lecturer
     * in rank; with isTTS false and rank null, the stop is the only effect.
     */
    override fun onClickToggleView(isTTS: Boolean, chapterUid: Int, rank: LectureVidRank?) {
        OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_OtherAudio)
        audioPlayContext.stop(presenter.currentAudioId)
        if (isTTS) {
            OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_OtherAudio_TTS)
            // Books flagged shouldHideTTS only get a toast; a null book falls through to the
            // chapter load because null == true is false.
            if (presenter.book?.shouldHideTTS == true) {
                Toasts.s(presenter.context.resources.getString(R.string.book_tts_not_support))
            } else {
                // Runs after the chapter list has loaded; if no chapter has the requested
                // chapterUid, the last chapter in the list is used instead, and the switch does
                // not start playback.
                presenter.bindObservable(presenter.getChapterObservable(presenter.bookId), { _ ->
                    val chapter = presenter.chapterList.firstOrNull {
                        it.chapterUid == chapterUid
                    } ?: presenter.chapterList.last()
                    presenter.switchToChapter(presenter.bookId, chapter, autoPlay = false)
                }, {
                    WRLog.log(Log.ERROR, "BookLecturePresenter", "get chapter error $it")
                })
            }
        } else if (rank != null) {
            OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_OtherAudio_Lecture)
            presenter.switchToLecturer(presenter.bookId, rank.vid, false)
        }
    }

    override fun onClickRankList(categoryId: String) {
        val linkedBuilder = StringBuilder("calvaza://ranklist").also {
            it.append("?categoryId=${categoryId}&subtype=2&style=1")
        }
        val url = linkedBuilder.toString()
        SchemeHandler.DefaultHandler(presenter.context).handleScheme(url)
    }

    override fun onClickMpPlayReadRecordView() {
        presenter.restoreMpCurrentReading()
    }

    override fun onClickPlayReadRecordView(index: Int, chapterUid: Int, word: Int) {
        presenter.restoreCurrentReading(index, chapterUid, word)
    }

    override fun onClickPlayReadRecordView(reviewWithExtra: ReviewWithExtra, word: Int) {
        presenter.restoreCurrentReading(reviewWithExtra, word)
    }

    /**
     * Starting a drag syncs elapsed to the thumb's progress before any other seek callback reads
     * it.
     */
    override fun onStartTouch(seekBar: WRSeekBar, progress: Int, tickCount: Int, fromUser: Boolean) {
        elapsed = progress
        OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_DragProcess)
    }

    /**
     * Runs when a drag ends: stores the final progress in elapsed, hides the thumb and seeks the
     * current review or chapter to that position.
     */
    override fun onStopMoving(seekBar: WRSeekBar, progress: Int, tickCount: Int) {
        val bookLectureSeekBar = presenter.lectureView.lectureSeekBar
        // Captured before bookLectureSeekBar.stop() below, so it records whether audio was playing
        // or loading when the drag ended; the seek calls use it to decide whether to keep playing.
        val isPlaying = bookLectureSeekBar.mIsInPlaying || bookLectureSeekBar.mIsInLoading
        //将 seekBar value 存到 activity 里
        elapsed = progress
        //隐藏 thumb view
        presenter.lectureView.showLectureThumbView(false, progress, tickCount)

        //秒数最终定格
        val newTime = elapsed
        val curTime = elapsed

        bookLectureSeekBar.stop()
        val reviewWithExtra = presenter.currentReviewWithExtra
        if (reviewWithExtra != null) {
            WRLog.log(Log.DEBUG,
                    _TAG,
                    "seek reviewId:${reviewWithExtra.reviewId} audioId: $audioId progress:$progress " +
                            "tickCount:$tickCount duration: $audioDuration seek to : $newTime")
            // Type 16 reviews seek with both a time and a character position, while other reviews
            // seek by time only.
            if (reviewWithExtra.type == 16) {
                presenter.safeSeekMp(reviewWithExtra, newTime, getPlayMpPosInChar(reviewWithExtra, newTime), isPlaying)
            } else {
                presenter.safeSeek(reviewWithExtra, newTime, isPlaying)
            }
        }
        // The chapter path runs only when there is no current review, so each drag issues at most
        // one seek.
        if (reviewWithExtra == null) {
            val chapter = presenter.curChapter
            if (chapter != null) {
                OsslogCollect.logReport(OsslogDefine.TTS.TTS_Drag_Progress)
                // The chapter's id, not its chapterUid, serves as the audio id for the seek.
                val audioId = chapter.id.toString()
                presenter.safeSeekChapterWithDuration(audioId, newTime, getPlayerPosInChar(chapter, newTime), isPlaying)

                WRLog.log(Log.DEBUG,
                        _TAG,
                        "seek chapterUid:${chapter.chapterUid} audioId: $audioId progress:$progress " +
                                "tickCount:$tickCount duration: $audioDuration seek to : $newTime")
            }
        }
    }

    /**
     * Resets the shared position so the next play starts from 0.
     */
    override fun onTimeEnd() {
        elapsed = 0
    }

    /**
     * Every progress update, whether user-driven or from playback, updates elapsed; the thumb
     * preview is shown only while the user drags.
     */
    override fun onProgressChange(seekBar: WRSeekBar, progress: Int, tickCount: Int, fromUser: Boolean) {
        elapsed = progress
        if (fromUser) {
            presenter.lectureView.showLectureThumbView(true, progress, tickCount)
        }
    }

    /**
     * Handles a pick in the time-off dialog. Picking the index that is already active returns
     * early, so the running timer is not reset.
     */
    override fun onItemClick(view: BookLectureTimeOffDialogView, index: Int) {
        if (index == LectureAndTTSTimeOffDeploy.getInstance().timeOffIndex) {
            return
        }
        view.setTimeOffText(LectureAndTTSTimeOffDeploy.getInstance().elapseText)
        // The restart is posted to the view's message queue, so it runs after the current click
        // handling and the text update.
        view.post {
            // The old timer is stopped and listenFinishChapterUid cleared to Int.MIN_VALUE before
            // any new timer starts.
            LectureAndTTSTimeOffDeploy.getInstance().stop()
            LectureAndTTSTimeOffDeploy.getInstance().listenFinishChapterUid = Int.MIN_VALUE
            // restart the timer bound to whatever is playing now
            if (presenter.mpAudioIterator != null) {
                // Binding order: the Mp iterator's non-empty current review id, else the plain
                // iterator's playing review audioId, else its playing chapterUid; with nothing
                // found the timer starts with index == 1 as its flag. If both iterators are null,
                // the timer stays stopped.
                val curReviewId = presenter.mpAudioIterator!!.curReviewId
                if (curReviewId.isNotEmpty()) {
                    LectureAndTTSTimeOffDeploy.getInstance().start(index, curReviewId)
                } else {
                    LectureAndTTSTimeOffDeploy.getInstance().start(index, index == 1)
                }
            } else {
                val audioIterator = presenter.audioIterator
                if (audioIterator != null) {
                    if (audioIterator.playingReview != null) {
                        LectureAndTTSTimeOffDeploy.getInstance().start(index, audioIterator.playingReview!!.audioId)
                    } else if (audioIterator.playingChapter != null) {
                        LectureAndTTSTimeOffDeploy.getInstance().start(index, audioIterator.playingChapter!!.chapterUid)
                    } else {
                        LectureAndTTSTimeOffDeploy.getInstance().start(index, index == 1)
                    }
                }
            }
        }
    }

    /**
     * Moves to the next item: via the Mp iterator for type 16 reviews, via
     * audioIterator.findNextReview for other reviews, and via findNextChapter for chapters. When
     * there is no next item, the only change is that the current-read view is hidden.
     */
    override fun onClickNext() {
        val bookLectureSeekBar = presenter.lectureView.lectureSeekBar
        val audioId = audioId
        OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_Switch)
        WRLog.log(Log.DEBUG, _TAG, "click next button: audioId: $audioId")
        presenter.lectureView.displayCurrentReadView(false)
        val current = presenter.currentReviewWithExtra
        if (current != null) {
            if (current.type == 16 && audioPlayContext.iterable is MpLectureAudioIterator) {
                // The iterator returns an entry holding the next reviewId; the full review is
                // looked up in reviewList by that id, and a miss leaves playback unchanged.
                val next = (audioPlayContext.iterable as MpLectureAudioIterator).next(current.reviewId)
                if (next != null) {
                    val review = (audioPlayContext.iterable as MpLectureAudioIterator).reviewList.firstOrNull {
                        it.reviewId == next.reviewId
                    }
                    if (review != null) {
                        // Audio that is still playing or loading is toggled off before switching,
                        // so the old review does not keep playing while the new one starts with
                        // autoPlay true.
                        if (bookLectureSeekBar.mIsInPlaying || bookLectureSeekBar.mIsInLoading) {
                            audioPlayContext.toggle(presenter.currentAudioId)
                        }
                        presenter.switchToReview(review.belongBookId, review, true)
                    }
                }
            } else {
                val next = presenter.audioIterator?.findNextReview(current)
                if (next != null) {
                    presenter.switchToReview(next.bookId, next, true)
                }
            }
        }
        // Chapter navigation runs only when no review is current, and autoPlay = true starts the
        // next chapter right away.
        if (current == null) {
            val chapter = presenter.currentChapter
            if (chapter != null) {
                val nextChapter = presenter.audioIterator?.findNextChapter(chapter)
                if (nextChapter != null) {
                    presenter.switchToChapter(nextChapter.bookId, nextChapter, autoPlay = true)
                }
            }
        }
    }

    /**
     * Mirrors onClickNext using previous, findPreReview and findPreChapter; at the start of a list
     * nothing changes.
     */
    override fun onClickPrevious() {
        val bookLectureSeekBar = presenter.lectureView.lectureSeekBar
        WRLog.log(Log.DEBUG, _TAG, "click previous button: audioId: $audioId")
        OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_Switch)
        presenter.lectureView.displayCurrentReadView(false)
        val current = presenter.currentReviewWithExtra
        if (current != null) {
            if (current.type == 16 && audioPlayContext.iterable is MpLectureAudioIterator) {
                val pre = (audioPlayContext.iterable as MpLectureAudioIterator).previous(current.reviewId)
                if (pre != null) {
                    //get the playing audio
                    val review = (audioPlayContext.iterable as MpLectureAudioIterator).reviewList.firstOrNull {
                        it.reviewId == pre.reviewId
                    }
                    if (review != null) {
                        if (bookLectureSeekBar.mIsInPlaying || bookLectureSeekBar.mIsInLoading) {
                            audioPlayContext.toggle(presenter.currentAudioId)
                        }
                        presenter.switchToReview(review.belongBookId, review, true)
                    }
                }
            } else {
                val pre = presenter.audioIterator?.findPreReview(current)
                if (pre != null) {
                    presenter.switchToReview(pre.bookId, pre, true)
                }
            }
        }
        if (current == null) {
            val chapter = presenter.currentChapter
            if (chapter != null) {
                val preChapter = presenter.audioIterator?.findPreChapter(chapter)
                if (preChapter != null) {
                    presenter.switchToChapter(preChapter.bookId, preChapter, autoPlay = true)
                }
            }
        }
    }

    /**
     * Skips back by getRealChangeTime and seeks there, clamped at 0. Here isMp is true for any
     * current chapter or for a type 16 review.
     */
    override fun onClickForeBack() {
        val isMp = presenter.currentChapter != null ||
                presenter.currentReviewWithExtra?.type == 16
        val bookLectureSeekBar = presenter.lectureView.lectureSeekBar
        val isPlaying = bookLectureSeekBar.mIsInPlaying || bookLectureSeekBar.mIsInLoading
        // Example: elapsed 10000 with isMp true gives max(0, 10000 - 15000) = 0. This local
        // shadows the property, so the log below reads the original value through
        // this@BookLectureViewClickAction.
        val elapsed = Math.max(0, elapsed - getRealChangeTime(isMp))
        WRLog.log(Log.DEBUG, _TAG, "fore back, original: ${this@BookLectureViewClickAction.elapsed}, after: $elapsed")
        KVLog.AudioBook.Audio_Book_Back_Click.report()
        val current = presenter.currentReviewWithExtra
        if (current != null) {
            if (current.type == 16) {
                presenter.safeSeekMp(current, elapsed, getPlayMpPosInChar(current, elapsed), isPlaying)
            } else {
                presenter.safeSeek(current, elapsed, isPlaying)
            }
        }
        if (current == null) {
            val chapter = presenter.currentChapter
            if (chapter != null) {
                val playerPosInChar = getPlayerPosInChar(chapter, elapsed)
                presenter.safeSeekChapterWithDuration(chapter.id.toString(), elapsed, playerPosInChar, isPlaying)
            }
        }
        // When neither playing nor loading, the thumb is moved here so the bar shows the seek
        // target.
        if (!isPlaying) {
            presenter.lectureView.updateProgressThumb(elapsed, audioDuration)
        }
    }

    /**
     * Skips ahead and seeks there, clamped at a duration this method computes:
     * presenter.audioDuration when isMp, otherwise presenter.audioDuration scaled by
     * audioPlaySpeed.
     */
    override fun onClickForeAhead() {
        val isMp = presenter.currentChapter != null ||
                presenter.currentReviewWithExtra?.type == 16
        val bookLectureSeekBar = presenter.lectureView.lectureSeekBar
        val isPlaying = bookLectureSeekBar.mIsInPlaying || bookLectureSeekBar.mIsInLoading
        val duration = if (isMp) {
            presenter.audioDuration
        } else {
            (presenter.audioDuration * AccountSettingManager.getInstance().audioPlaySpeed).toInt()
        }
        // Example: elapsed 50000, isMp true and duration 60000 give min(65000, 60000) = 60000. The
        // thumb update below uses the audioDuration property, not this local duration.
        val elapsed = Math.min(elapsed + getRealChangeTime(isMp), duration)
        WRLog.log(Log.DEBUG, _TAG, "fore ahead, duration: $duration, original: ${this@BookLectureViewClickAction.elapsed}, after: $elapsed")
        KVLog.AudioBook.Audio_Book_Ahead_Click.report()
        val current = presenter.currentReviewWithExtra
        if (current != null) {
            if (current.type == 16) {
                presenter.safeSeekMp(current, elapsed, getPlayMpPosInChar(current, elapsed), isPlaying)
            } else {
                presenter.safeSeek(current, elapsed, isPlaying)
            }
        }
        if (current == null) {
            val chapter = presenter.currentChapter
            if (chapter != null) {
                val playerPosInChar = getPlayerPosInChar(chapter, elapsed)
                presenter.safeSeekChapterWithDuration(chapter.id.toString(), elapsed, playerPosInChar, isPlaying)
            }
        }
        if (!isPlaying) {
            presenter.lectureView.updateProgressThumb(elapsed, audioDuration)
        }
    }

    /**
     * Sets the step size for the skip buttons: a fixed 15000 for isMp, otherwise 15000 scaled by
     * audioPlaySpeed. At speed 1.5 that gives 22500, truncated by toInt().
     */
    private fun getRealChangeTime(isMp: Boolean): Int {
        return if (!isMp) {
            (AccountSettingManager.getInstance().audioPlaySpeed * 15000).toInt()
        } else {
            15 * 1000
        }
    }

    /**
     * Asks presenter to load the list data, then shows the list, passing presenter itself to
     * showList.
     */
    override fun onClickListBox(barType: Int) {
        KVLog.AudioBook.Audio_Book_Playlist_Click.report()
        presenter.getListData()
        presenter.lectureView.showList(presenter)
    }

    override fun onClickAlarmBox() {
        // Without a current chapter or review, the tap does nothing.
        if (presenter.currentChapter != null || presenter.currentReviewWithExtra != null) {
            presenter.lectureView.showTimeOffPanelView()
        }
    }

    override fun onClickTopBarBackButton() {
        presenter.popBackStack()
    }

    override fun onClickTopBarMoreButton() {
        // The more menu is skipped entirely for an MpLecturePresenter.
        if (presenter !is MpLecturePresenter) {
            presenter.onMoreToolClick(presenter.currentReviewWithExtra)
        }
    }

    override fun onClickTopBarSpeedButton() {
        OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_Setting_Speed)
        // isMp here is true when there is no current review or when it is type 16, which differs
        // from the chapter-based test used by the skip buttons.
        val isMp = presenter.curReview == null || presenter.curReview?.type == 16
        presenter.lectureView.showSpeedSettingDialog(isMp, presenter.book)
    }

    override fun onClickTopBarListeningButton() {
        presenter.goToFriendListening()
    }

    override fun onClickLectureRecommendButton() {
        OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_Recommends_Exchange)
        presenter.loadRecommendLectureList(true, true)
    }

    override fun onClickBuyButton() {
        presenter.onBuyClick()
    }

    override fun onClickPageRetryButton() {
        // Shows the loading state, then restarts the presenter from start().
        presenter.lectureView.showLoading()
        presenter.start()
    }

    override fun onClickFreeSendPopWindow(freeSendPopupWindow: FreeSendPopupWindow, reviewWithExtra: ReviewWithExtra?,
                                          canFree: Boolean, song: LectureGift?, freeSend: Boolean) {
        // The popup is dismissed before the share dialog opens, and this path passes true as the
        // fourth argument.
        freeSendPopupWindow.dismiss()
        presenter.showLectureShareDialog(reviewWithExtra, canFree, song, true, freeSend)
    }

    override fun onClickBuyMembership() {

    }

    /**
     * Returns the character position for a type 16 review. If the current player is a TTSPlayer
     * whose progress is on the same book and whose elapsed time at the current TTS speed equals
     * elapsed, its exact sentenceProgress is returned; otherwise, for any elapsed other than -1,
     * timeToWorld estimates the position from time. Without TTSPlayer progress the result is -1.
     */
    private fun getPlayMpPosInChar(reviewWithExtra: ReviewWithExtra, elapsed: Int): Int {
        val audioPlayer = AudioPlayService.getCurAudioPlayer()
        val ttsPlayer = (audioPlayer as? TTSPlayer)
        val progress = ttsPlayer?.progress
        if (progress != null) {
            if (progress.bookId == reviewWithExtra.bookId &&
                    progress.elapsed(TTSSetting.getInstance().speed) == elapsed) {
                return progress.sentenceProgress
            } else if (elapsed != -1) {
                return timeToWorld(elapsed,
                        TTSSetting.getInstance().speed,
                        false)
            }
        }
        return -1
    }

    /**
     * Does the same lookup for a chapter: the exact chapterPosInChar when the player's progress is
     * on this chapter at the same elapsed time, else a timeToWorld estimate, else -1. Callers
     * treat -1 as no position.
     */
    fun getPlayerPosInChar(chapter: Chapter, elapsed: Int): Int {
        val audioPlayer = AudioPlayService.getCurAudioPlayer()
        val ttsPlayer = (audioPlayer as? TTSPlayer)
        val progress = ttsPlayer?.progress
        if (progress != null) {
            if (progress.chapterUid == chapter.chapterUid &&
                    progress.elapsed(TTSSetting.getInstance().speed) == elapsed) {
                return progress.chapterPosInChar
            } else if (elapsed != -1) {
                // The flag is true only for a non-null, non-blank title with no code point in
                // 19968..40869 and no digit. "Prologue" gives true, while "Part 2" and "" give
                // false, and a null title gives false because null == false is false.
                // audioDuration applies the same rule.
                return timeToWorld(elapsed, TTSSetting.getInstance().speed,
                        chapter.title?.let { title -> title.isBlank() || title.any { it.code in 19968..40869 } } == false
                                && chapter.title?.any { it.isDigit() } == false)
            }
        }
        return -1
    }

    /**
     * Forwards to presenter.bindObservable, so these subscriptions go through the presenter's
     * binding.
     */
    override fun <T> illegal_bindObservable(observable: Observable<T>,
                                            onNext: (T) -> Unit,
                                            onError: (Throwable) -> Unit): Subscription {
        return presenter.bindObservable(observable, onNext, onError)
    }

    /**
     * Returns the current chapter's title behind a fixed label, or an empty string when there is
     * no current chapter.
     */
    override fun illegal_getCurrentChapterInfo(): String {
        var chapterInfoText = ""
        // 章节信息
        presenter.curChapter?.apply {
            chapterInfoText = "引用：${title}"
        }
        return chapterInfoText
    }

    /**
     * Posts a review on the current chapter and returns at once when there is none.
     * Observable.fromCallable with no scheduler set runs the callable on the thread that calls
     * subscribe().
     */
    override fun illegal_addChapterReview(content: String, secretType: Int) {
        val bookId = presenter.bookId
        val chapter = presenter.curChapter ?: return
        Observable.fromCallable {
            var abstract = ""
            // Finds the page where the chapter begins (local position -1) and uses its summary as
            // the review excerpt.
            val index = mCursor.getPageWithChapterAtLocalPosition(chapter.chapterUid, -1)
            val pageSummary = mPageAdapter.getItem(index).pageSummary
            // The next page's endOfLastPageContent is appended only when the summary exists and
            // another page follows; otherwise an empty string is used.
            val needCheckNextPage = pageSummary != null && mPageAdapter.getCount() > index + 1
            val endOfLastPageContent: String = if (needCheckNextPage) mPageAdapter.getItem(
                index + 1).endOfLastPageContent ?: "" else ""
            if (pageSummary != null) {
                abstract =
                    pageSummary.content?.plus(endOfLastPageContent) ?: ""
            }
            // The summary's start is converted to a data position, and a missing summary passes
            // -1.
            val range = mCursor.uiPos2dataPosInChar(chapter.chapterUid,
                pageSummary?.start ?: -1)
            AddReviewBuilder()
                .setBookId(bookId)
                .setChapterUid(chapter.chapterUid)
                .setChapterIdx(chapter.chapterIdx)
                .setChapterTitle(chapter.title)
                .setRange(range.toString()).setContent(content)
                .setAbs(abstract).setSecretType(secretType).apply {
                    // The review is sent inside apply after all fields are set, tagged with _TAG
                    // followed by the chapter uid.
                    WRKotlinService.of(SingleReviewService::class.java).addReview(this, _TAG + chapter.chapterUid)
                }
            // takeIf yields null for a missing or non-secret book, so both cases count as public
            // here; secretType values other than 0 and 2 log nothing.
            presenter.book?.takeIf { it.secret }.apply {
                if (this == null) {
                    // Public Book
                    // Public Review
                    if (secretType == 0) {
                        OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.PublicBook_PublicReview)
                    }
                    // Private Review
                    if (secretType == 2) {
                        OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.PublicBook_PrivateReview)
                    }
                } else {
                    // Private Book
                    // Public Review
                    if (secretType == 0) {
                        OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.PrivateBook_PublicReview)
                    }
                    // Private Review
                    if (secretType == 2) {
                        OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.PrivateBook_PrivateReview)
                    }
                }
            }
        }.subscribe()
    }

    /**
     * audioId and audioPlayContext read presenter state on every access and hold no copy of their
     * own.
     */
    override val audioId: String
        get() = presenter.currentAudioId

    override val audioPlayContext: AudioPlayContext
        get() = presenter.mAudioPlayContext

    /**
     * Gives the total length of the current item. For a chapter, the word count comes from
     * BookStorage when it is above 0, else from the chapter itself, and this count is written into
     * the playing TTS progress as a side effect.
     */
    override val audioDuration: Int
        get() {
            val curChapter = presenter.currentChapter
            //播放音频是章节
            if (curChapter != null) {
                val book = BookStorage.sharedInstance()
                    .getChapter(curChapter.bookId ?: "", curChapter.chapterUid)
                var wordCount = curChapter.wordCount
                if (book != null && book.wordCount > 0) {
                    wordCount = book.wordCount
                }
                val playTextReading = TTSSetting.getInstance().playingTTSPlay
                playTextReading?.progress?.wordCount = wordCount
                val speed = TTSSetting.getInstance().speed
                // While the chapter's play state is Idle, the duration is estimated from word
                // count and TTS speed; otherwise it comes from the playing progress, or 0 when
                // there is none.
                return if (presenter.mAudioPlayContext.getPlayState(
                            curChapter.id.toString()) === AudioPlayState.Idle) {
                    val pass = curChapter.title?.let { title -> title.isBlank() || title.any { it.code in 19968..40869 } } == false &&
                            curChapter.title?.any { it.isDigit() } == false
                    worldToTime(wordCount, speed, pass)
                } else {
                    TTSSetting.getInstance().playingTTSPlay
                        ?.progress?.duration(speed) ?: 0
                }
            } else {
                // For a review, auInterval is divided by audioPlaySpeed, so auInterval 90000 at
                // speed 1.5 gives 60000. With no chapter and no review, the result is 0.
                presenter.currentReviewWithExtra?.let {
                    return (it.auInterval / AccountSettingManager.getInstance().audioPlaySpeed).toInt()
                }

            }
            return 0
        }

    /**
     * 耳朵听播放时长
     */
    var elapsed: Int

    /**
     * Taken from the runtime class, so logs and the review request tag carry the implementing
     * class's simple name.
     */
    private val _TAG: String
        get() = javaClass.simpleName

    /**
     * Supplied by the implementer; illegal_addChapterReview reads page summaries from it.
     */
    val mPageAdapter: PageAdapter

    /**
     * Supplied by the implementer; it maps a chapter to its page index and UI positions to data
     * positions for reviews.
     */
    val mCursor: WRBookReaderCursor
}
