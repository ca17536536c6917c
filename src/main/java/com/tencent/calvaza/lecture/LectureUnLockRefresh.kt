/*
 * Copies a freshly fetched review into the presenter's local review with the same id, and does
 * nothing if no local copy exists. It then redraws the buy button when that review is the current
 * one, and may restart the audio.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.model.ReviewWithExtra

internal class LectureUnLockRefresh(private val watcher: LectureLockWatcherImpl, private val reviewId: String): (ReviewWithExtra) -> Unit {
    override fun invoke(review: ReviewWithExtra) {
        val localReview = watcher.presenter.findReview(reviewId)
        if (localReview != null) {
            localReview.cloneFrom(review)
            val currentReviewWithExtra = watcher.presenter.currentReviewWithExtra
            if (reviewId == currentReviewWithExtra?.reviewId) {
                watcher.lectureView.renderBuyInfoButton(watcher.presenter.currentReviewWithExtra!!)
            }
            // Every condition must hold: playback is active and not paused, the iterator is not
            // playing TTS but is playing this lecture, and the review is neither free nor
            // limited-time free. A null iterator fails both iterator checks.
            if (AudioPlayService.isGlobalPlaying()
                    && watcher.presenter.mAudioIterator?.isTTSPlaying() == false
                    && watcher.presenter.mAudioIterator?.isLecturePlaying(reviewId) == true
                    && (!ReviewHelper.isFreeReview(localReview) && !ReviewHelper.isLimitFreeReview(localReview)
                    && !AudioPlayService.isGlobalPaused())) {
                // Restarting from the stored elapsed position of this audioId continues the audio
                // where it was instead of from its start.
                val position = watcher.presenter.mAudioPlayContext.getAudioElapsed(localReview.audioId)
                watcher.presenter.playNewAudio(localReview, position)
            }
        }
    }
}
