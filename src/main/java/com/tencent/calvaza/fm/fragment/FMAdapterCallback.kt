/*
 * Reacts to the FM pager settling on a page by refreshing that item's audio UI and recording the
 * page as the last one played. It starts the page's audio only when playback is already running or
 * autoplay is on.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.fm.view.FMItemView
import com.tencent.calvaza.review.ReviewUIHelper

class FMAdapterCallback(private val fragment: BaseFMFragment) : FMAdapter.AdapterCallback {
    override fun onFinishUpdate() {
    }

    override fun onSetPrimaryItem(position: Int, itemView: FMItemView) {
        ReviewUIHelper.updateUiState(fragment.mAudioPlayContext, itemView)
        val reviews = fragment.fmAdapter.reviews
        // Returning here keeps an empty list from ever reaching reviews[position]; a play record
        // is saved only when a review exists.
        if (reviews.isEmpty()) {
            return
        }
        fragment.saveFmPlayRecord(position)
        val review = reviews[position]
        val audioId = review.audioId
        if (audioId.isNullOrEmpty()) {
            return
        }
        val currentAudio = fragment.mAudioPlayContext.currentAudioItem
        if (currentAudio != null && audioId == currentAudio.audioId && AudioUIHelper.isAudioInPlayOrLoadState(fragment.mAudioPlayContext, audioId)) {
            // current audio is already playing or loading, do nothing
            return
        }
        // Showing a page does not by itself start sound: if mIsPlaying and mAutoPlay are both
        // false, a swipe leaves playback stopped. Otherwise the review becomes the iterator's
        // current one before playing, so later play-state callbacks can match its audio id.
        if (fragment.mIsPlaying || fragment.mAutoPlay) {
            fragment.currentAudioIterable.currentReview = review
            ReviewUIHelper.audioPlay(review, fragment.mAudioPlayContext, itemView, true, fragment.currentAudioIterable.isUserFM())
        }
    }
}
