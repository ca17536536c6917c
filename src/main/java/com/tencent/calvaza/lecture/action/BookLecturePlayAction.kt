/*
 * Defines a mixin interface that drives lecture playback for a book, either a review's audio or a
 * chapter read by TTS. playNewAudio and playChapter record the current review or chapter and fire
 * onPlayReview or onPlayChapter only when it changes. They then either trigger an auto-buy or
 * start playback through mAudioPlayContext. playAudio(elapsed, ...) and the seek helpers re-enter
 * those paths for whichever of currentReviewWithExtra and currentChapter is set. onPlayAudio
 * copies the iterator's playing review and chapter back into that state. isCurrentPreparePlay
 * blocks a second chapter start while the play record is still loading.
 */
package com.tencent.calvaza.lecture.action

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.Observable

/**
 * Implementers supply the callbacks, the current review and chapter state, and the purchase and
 * TTS members inherited from BookLectureMemberShipAction and TTSProxy.
 */
interface BookLecturePlayAction : BookLectureMemberShipAction, TTSProxy {
    val mAudioPlayContext: AudioPlayContext
    val audioPlayUI: AudioPlayUi?
    var currentReviewWithExtra: ReviewWithExtra?
    var currentChapter: Chapter?
    /**
     * 是否正在准备播放章节，防止重复发起播放
     */
    var isCurrentPreparePlay: Boolean
    /**
     * A null review does nothing. An unpaid review is auto-bought when mNeedAutoBuy is set, unless
     * the user is a pure VIP and the review supports membership. For example, a pure VIP on a
     * membership review falls through to the limited-free check and then to playAudio.
     */
    fun playNewAudio(review: ReviewWithExtra?, elapsed: Int = 0) {
        if (review != null) {
            if (currentReviewWithExtra != review) {
                currentReviewWithExtra = review
                onPlayReview(review, false)
            }
            refreshLectureBaseInfo(review)
            if (ReviewHelper.isPaid(review)) {
                playAudio(review, elapsed)
            } else {
                // The member card validity is passed so the purchase path knows whether a valid
                // card exists. A limited-free review that reaches the next branch is always bought
                // with false.
                if (mNeedAutoBuy && (!AccountManager.isPureVipUser() || !ReviewHelper.isSupportMemberShip(review))) {
                    autoBuyLectureWhilePlaying(review, elapsed, AccountManager.getInstance().memberCardSummary.memberCardValid())
                } else if (ReviewHelper.isLimitFreeReview(review)) {
                    autoBuyLectureWhilePlaying(review, elapsed, false)
                } else {
                    playAudio(review, elapsed)
                }
            }
        }
    }

    fun playAudio(review: ReviewWithExtra, elapsed: Int) {
        // This repeats the limited-free check for callers that skip playNewAudio, such as
        // safeSeek, so an unpaid limited-free review is never played before it is bought.
        if (!ReviewHelper.isPaid(review) && ReviewHelper.isLimitFreeReview(review)) {
            autoBuyLectureWhilePlaying(review, elapsed, false)
            return
        }
        WRLog.log(Log.INFO, TAG, "play review:${review.reviewId} elapsed:$elapsed")
        // Clears the playing review time on the iterator before the new audio starts.
        mAudioIterator?.clearPlayingReviewTime()
        runOnMainThread({
            val audioPlayUI = audioPlayUI
            // When playback is globally paused, audioPlay is used without the elapsed offset. The
            // exception is when the current item is an audition and no review switch is needed;
            // then audioPlayNew restarts at elapsed. When nothing is paused, audioPlayNew always
            // starts at elapsed.
            if (AudioPlayService.isGlobalPaused()) {
                if (AudioPlayService.getCurrentAudioItem()?.isAudition != true || ReviewHelper.isNeedSwitchAudioReview(review)) {
                    ReviewUIHelper.audioPlay(review, mAudioPlayContext, audioPlayUI)
                } else {
                    WRLog.log(Log.INFO, TAG, "play new Audio, review: ${review.reviewId}, ${review.audioId}")
                    ReviewUIHelper.audioPlayNew(review, mAudioPlayContext, audioPlayUI, elapsed)
                }
            } else {
                WRLog.log(Log.INFO, TAG, "play new Audio, review: ${review.reviewId}, ${review.audioId}")
                ReviewUIHelper.audioPlayNew(review, mAudioPlayContext, audioPlayUI, elapsed)
            }
            LectureAndTTSTimeOffDeploy.getInstance().needFillAudioId(review.audioId)

        }, 0)
        // This is reported on the calling thread, regardless of which branch the posted block
        // takes.
        OsslogCollect.logReport(OsslogDefine.LectureRecord.Play_At_Lecture_List)
    }

    /**
     * A posInChar of -1 means no specific position was requested. Nothing happens without a
     * chapter or a TTS proxy.
     */
    fun playChapter(chapter: Chapter?, posInChar: Int = -1, forcePlaySpecialPos: Boolean = false, skipAutoBuy: Boolean = false) {
        if (chapter == null || getTTSProxy() == null) {
            return
        }
        if (currentChapter != chapter) {
            currentChapter = chapter
            onPlayChapter(chapter, false)
        }


        // Returns early when TTS is already playing this chapter at exactly posInChar, so the same
        // request does not restart playback. With -1, this matches only if the progress position
        // is also -1.
        if (mAudioIterator?.isTTSPlaying() == true) {
            val playingChapter = mAudioIterator?.playingChapter
            if (playingChapter != null && playingChapter.chapterUid == chapter.chapterUid) {
                val progress = mAudioIterator?.progress
                if (progress != null) {
                    val curPosInChar = progress.chapterPosInChar
                    if (curPosInChar == posInChar) {
                        return
                    }
                }
            }
        }

        // book!! throws if no book is set. In the auto-buy branch isCurrentPreparePlay is left
        // untouched, so a later call can still start playback.
        if (BookHelper.isLimitedFreeChapterShouldAutoBuy(book!!, chapter) && !skipAutoBuy) {
            buyBookOrChapter(book!!, chapter, true, false)
        } else {
            // A second call during an earlier prepare is dropped until the flag is cleared below.
            if (isCurrentPreparePlay) {
                return
            }
            isCurrentPreparePlay = true
            LectureAndTTSTimeOffDeploy.getInstance().needFillChapterId(chapter.chapterUid)
            var curChapterPosInChar = posInChar
            val currentAudioItem = mAudioPlayContext.currentAudioItem
            // 同一章节同一位置已在播放列表中，直接切换播放状态
            if (currentAudioItem != null && currentAudioItem.bookId == bookId && currentAudioItem.isSameAudio(chapter.id.toString())
                    && currentAudioItem.chapterPosInChar == posInChar) {
                // An item already loaded for the same book, chapter and position is toggled
                // instead of rebuilt, so the flag can be cleared at once.
                mAudioPlayContext.toggle(chapter.id.toString())
                isCurrentPreparePlay = false
            } else {
                // The saved play record is loaded lazily through the callable and delivered to the
                // callback by bindObservable.
                val observable: Observable<ReadRecord?> = Observable.fromCallable { mLectureReviewService.getLecturePlayRecord(bookId) }
                bindObservable(observable, { readRecord: ReadRecord? ->
                    var page = -1
                    // Unless a position is forced, a saved TTS progress for this same chapter
                    // overrides posInChar whenever it differs from it. For example, posInChar -1
                    // with saved progress at page 3, position 500 resumes at page 3, position 500.
                    // When forced, posInChar is kept and the page stays -1.
                    if (!forcePlaySpecialPos && (readRecord?.ttsProgress == null || posInChar != readRecord?.ttsProgress?.chapterPosInChar)) {
                        if (readRecord?.ttsProgress != null && readRecord?.ttsProgress?.chapterUid == chapter.chapterUid) {
                            page = readRecord?.ttsProgress?.page ?: -1
                            curChapterPosInChar = readRecord?.ttsProgress?.chapterPosInChar ?: -1
                        }
                    }
                    val audioItem = LectureAudioIterator.createAudioItem(chapter, bookId, book!!.title, page, curChapterPosInChar, mAudioIterator?.getCurrentLectureTips(chapter) ?: "")
                    mAudioPlayContext.play(audioItem, audioPlayUI)
                    isCurrentPreparePlay = false
                }, { throwable: Throwable -> WRLog.log(Log.ERROR, TAG, "playChapter failed", throwable) })
            }
        }
    }

    fun onPlayChapter(chapter: Chapter, hasReview: Boolean)

    fun onPlayReview(review: ReviewWithExtra, needSwitchAudioReview: Boolean)

    fun pauseAudio(audioId: String) {
        mAudioPlayContext.toggle(audioId)
        OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_Pause)
    }

    /**
     * With needForcePlay, the current item is replayed from position instead of being sought. This
     * goes through playAudio, so an unpaid limited-free review is bought first.
     */
    fun safeSeek(review: ReviewWithExtra, position: Int, needForcePlay: Boolean) {
        if (needForcePlay) {
            playAudio(position)
        } else {
            mAudioPlayContext.seek(review.audioId, position.toLong())
        }
    }

    fun safeSeekChapterWithDuration(audioId: String, position: Int, chapterPosInChar: Int, needForcePlay: Boolean) {
        if (needForcePlay) {
            // elapsed is 0 here. A position is forced only when chapterPosInChar is not -1.
            playAudio(0, chapterPosInChar, !(chapterPosInChar == -1))
        } else {
            mAudioPlayContext.seek(audioId, position.toLong())
        }
    }
    /**
     * If both a review and a chapter are current, both are started in turn.
     */
    fun playAudio(elapsed: Int, playChapterChapterPosInChar: Int = -1, forcePlaySpecialPos: Boolean = false) {
        currentReviewWithExtra?.let { playNewAudio(it, elapsed) }
        currentChapter?.let { playChapter(it, playChapterChapterPosInChar, forcePlaySpecialPos) }
    }

    fun onPlayAudio(audioId: String, audioIterator: LectureAudioIterator) {
        // With no review and no chapter, currentId is the string "null", because Kotlin's toString
        // on a null receiver yields "null".
        val currentId = currentReviewWithExtra?.audioId ?: currentChapter?.id.toString()
        if (audioId != currentId) {
            // The switch flag is always true when a chapter is current. Otherwise it is true only
            // when the new review's author differs from the previous one, so consecutive reviews
            // by the same author report false.
            audioIterator.playingReview?.let {
                if (currentChapter != null) {
                    currentReviewWithExtra = it
                    onPlayReview(it, true)
                } else {
                    val isSameProducer = currentReviewWithExtra?.author?.userVid == it.author.userVid
                    currentReviewWithExtra = it
                    onPlayReview(it, !isSameProducer)
                }
            } ?: WRLog.log(Log.ERROR, TAG, "get playingReview error: it is empty")

            audioIterator.playingChapter?.let {
                // hasReview reflects the review state after the update above, so a review just
                // taken from the iterator counts.
                if (currentReviewWithExtra != null) {
                    currentChapter = it
                    onPlayChapter(it, true)
                } else {
                    currentChapter = it
                    onPlayChapter(it,  false)
                }
            } ?: WRLog.log(Log.ERROR, TAG, "get playingChapter error: it is empty")
        }
    }

    companion object {
        private val TAG: String = BookLecturePlayAction::class.java.simpleName
    }
}
