/*
 * Renders a quoted audio review inside a review detail, on top of the quoted-user view it extends,
 * and connects its audio message layout to playback. Play/pause and seek taps go through
 * audioPlayContext. They act only when that context is set and the review stored by the last
 * onRender is an audio review. onRender stores the review, renders the audio message, syncs its
 * play state from audioPlayContext as it is at that moment, then shows or hides the book layout.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.view.AudioRichStaticMessageLayout
import com.tencent.calvaza.audio.view.AudioStaticMessageLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ReviewDetailAudioQuoteView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : ReviewDetailQuoteUserView(context, attributeSet) {

    /**
     * Stays null until a caller sets it; while it is null, play, pause and seek taps are ignored.
     */
    var audioPlayContext: AudioPlayContext? = null

    private var mRefReview: Review? = null
    private val mAudioMessageView: AudioRichStaticMessageLayout by bindView(R.id.review_quote_audio_message)

    init {
        mAudioMessageView.showRadiusAndShadow(true)
        mAudioMessageView.audioMessageLayout.actionListener = object : AudioStaticMessageLayout.ActionListener {
            override fun onPlayOrPause(isPlaying: Boolean) {
                val audioPlayContext = this@ReviewDetailAudioQuoteView.audioPlayContext
                if (audioPlayContext != null) {
                    val review = mRefReview
                    // Both callbacks re-check the stored review on each tap, because it is null
                    // before the first onRender and may not be an audio review.
                    if (review != null && ReviewUIHelper.isAudioReview(review)) {
                        ReviewUIHelper.audioPlay(review, audioPlayContext, mAudioMessageView)
                        // The play-at-detail event is reported only when isPlaying arrives as
                        // false.
                        if (!isPlaying) {
                            OsslogCollect.logReport(OsslogDefine.LectureRecord.Play_At_Detail)
                        }
                    }
                }
            }

            override fun onSelect(index: Int, position: Int) {
                val audioPlayContext = this@ReviewDetailAudioQuoteView.audioPlayContext
                if (audioPlayContext != null) {
                    val review = mRefReview
                    if (review != null && ReviewUIHelper.isAudioReview(review)) {
                        // The selected index becomes the Long seek argument for the review's
                        // audioId.
                        audioPlayContext.seek(review.audioId, index.toLong())
                    }
                }
            }
        }
    }

    override fun onRender(refReview: ReviewWithExtra) {
        super.onRender(refReview)
        mRefReview = refReview
        mAudioMessageView.setVisibility(0)
        mAudioMessageView.render(refReview)
        ReviewUIHelper.updateUiState(audioPlayContext, mAudioMessageView)
        // Without a book, the book layout is GONE and the container gets the bottom-padding
        // dimension; with a book, the container gets 0 and the book is rendered.
        if (refReview.book == null) {
            mBookLayout.setVisibility(8)
            p.d(mQuoteReviewContainer, resources.getDimensionPixelSize(R.dimen.review_detail_review_quote_padding_bottom))
        } else {
            p.d(mQuoteReviewContainer, 0)
            mBookLayout.setVisibility(0)
            mBookLayout.render(refReview.book)
        }
    }

    override fun getLayout(): Int {
        return R.layout.review_detail_audio_quote_layout
    }
}
