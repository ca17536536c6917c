package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.widget.FrameLayout
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.view.AudioMessageLayout
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.lecture.LectureHelper
import com.tencent.calvaza.util.UIUtil

/**
 * The voice area of an audio review in a review row: a voice message bar with the review's
 * duration. A tap plays the review's audio through the list's shared play context, or pauses it
 * when it is already the one playing; the bar follows the context's state when bound again.
 * Taps do nothing until the row gets the play context.
 */
open class ReviewAudioContentAreaView(context: Context) : ReviewItemAreaFrameLayout(context) {

    private val mAudioMessageLayout = AudioMessageLayout(context)
    private var mAudioPlayContext: AudioPlayContext? = null
    private var mReview: Review? = null

    init {
        val padding = UIUtil.dpToPx(16)
        setPadding(padding, UIUtil.dpToPx(8), padding, UIUtil.dpToPx(8))
        addView(mAudioMessageLayout, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        mAudioMessageLayout.setOnClickListener { onClickAudio() }
    }

    fun setAudioPlayContext(audioPlayContext: AudioPlayContext?) {
        mAudioPlayContext = audioPlayContext
        updateUiState()
    }

    fun displayData(review: Review) {
        mReview = review
        mAudioMessageLayout.setDuration(review.auInterval.toLong())
        mAudioMessageLayout.audioId = review.audioId
        updateUiState()
    }

    private fun updateUiState() {
        val playContext = mAudioPlayContext ?: return
        if (mReview == null) return
        playContext.updateUiState(mAudioMessageLayout)
    }

    private fun onClickAudio() {
        val review = mReview ?: return
        val playContext = mAudioPlayContext ?: return
        // Only an audio review with an audio id and a positive duration plays.
        if (!ReviewUIHelper.isAudioReview(review) || review.audioId.isNullOrEmpty() || review.auInterval <= 0) {
            return
        }
        if (mAudioMessageLayout.isPlaying) {
            playContext.toggle(review.audioId)
        } else {
            val bookId = review.book?.bookId
            playContext.play(LectureHelper.createAudioItem(review, false, bookId), mAudioMessageLayout)
        }
    }
}
