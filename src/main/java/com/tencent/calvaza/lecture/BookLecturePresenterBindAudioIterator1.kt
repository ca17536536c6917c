/*
 * Turns each LectureOperation from the lecture audio iterator into UI work on the
 * BookLecturePresenter. A forced end with a play error first shows a toast, chosen by whether the
 * network is connected. Then one branch runs, in priority order: the buy-review prompt, the free
 * share dialog, and finally a dispatch on the numeric operation code. The share branch checks
 * hasShowShareDialog before showing the dialog and then adds the author to
 * presenter.mPlayedUserVids.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.lecture.model.LectureOperation
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.util.Toasts

internal class AudioIteratorSubscriber internal constructor(private val presenter: BookLecturePresenter, private val audioIterator: LectureAudioIterator) : (LectureOperation) -> Unit {
    override operator fun invoke(lectureOperation: LectureOperation) {
        // The toast is separate from the chain below, so a play error can still lead to a purchase
        // or dialog in the same call.
        if (lectureOperation.isForceEnd && lectureOperation.isPlayError) {
            if (NetworkUtil.isNetworkConnected()) {
                Toasts.s(R.string.audio_play_error)
            } else {
                Toasts.s(R.string.network_err_tips)
            }
        }
        if (lectureOperation.isNeedShowBuyReview) {
            val reviewWithExtra = lectureOperation.reviewWithExtra
            presenter.buyReview(reviewWithExtra, true, true)
        } else if (lectureOperation.isNeedShowFreeShareReview) {
            val reviewWithExtra = lectureOperation.reviewWithExtra
            val userVid = reviewWithExtra.author.userVid
            // After the dialog is shown, the author's userVid is recorded in mPlayedUserVids.
            if (!presenter.hasShowShareDialog(userVid)) {
                presenter.showLectureShareDialog(reviewWithExtra, true, null, false)
                presenter.mPlayedUserVids.add(reviewWithExtra.author.userVid)
            }
        } else if (lectureOperation.operation != 5 && lectureOperation.operation != 6) {
            if (lectureOperation.operation == 7) {
                val reviewWithExtra = lectureOperation.reviewWithExtra
                val payOperation = lectureOperation.payOperation
                // Posted to the main thread with zero delay. The elapsed position is read when the
                // task runs, and falls back to 0 when there is no iterator or playing player.
                presenter.runOnMainThread({
                    val elapsed = presenter.mAudioIterator?.playingPlayer?.elapsed ?: 0
                    val handler = presenter.initBuyLectureOperationHandlerWhilePlaying(reviewWithExtra, elapsed).addAfterFun { }
                    handler.handle(payOperation)
                }, 0L)
            } else if (lectureOperation.operation == 9) {
                if (lectureOperation.chapter != null) {
                    audioIterator.isPlaying()
                }
            } else if (lectureOperation.operation != 8) {
                if (lectureOperation.isNeedShowBuyChapter) {
                    // Nothing happens while mAskToBuyChapters is set. mBook must be non-null, or
                    // the !! throws.
                    if (!presenter.mAskToBuyChapters) {
                        presenter.buyBookOrChapter(presenter.mBook!!, lectureOperation.chapter, true, true)
                    }
                } else if (lectureOperation.operation == 11) {
                    presenter.showMemberShipDialog(lectureOperation.infiniteResult)
                    presenter.renderPayView()
                    presenter.renderPlayingAudio()
                }
            }
        }
    }
}
