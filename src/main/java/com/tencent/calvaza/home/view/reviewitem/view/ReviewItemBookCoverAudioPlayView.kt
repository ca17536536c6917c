/*
 * Shows a book cover that also acts as an audio play UI for a review. Playback start sets center
 * icon 2, and pause or stop set center icon 1.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.bookcover.BookCoverView

class ReviewItemBookCoverAudioPlayView(context: Context) : BookCoverView(context), AudioPlayUi {
    var mReview: ReviewWithExtra? = null
    override fun getAudioId(): String {
        // Returns "0" when there is no review or the review has no audio id.
        return "${mReview?.audioId?: "0"}"
    }

    override fun setAudioId(audioId: String?) {

    }

    override fun loading(elapsedInMill: Int) {

    }

    override fun getKey(): Int {
        return 0
    }

    override fun start(elapsedInMill: Int) {
        showCenterIcon(2)
    }

    override fun onPaused(elapsedInMill: Int) {
        showCenterIcon(1)
    }

    override fun stop() {
        showCenterIcon(1)
    }
}
