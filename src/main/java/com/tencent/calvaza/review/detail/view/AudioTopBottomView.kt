/*
 * Shows the top of an audio review's detail page: an audio player wrapper across the full width at
 * the parent's top, with the inherited time row anchored under it. It is the wrapper's message
 * layout listener, so its play, pause and seek actions reach the shared AudioPlayContext. render
 * fills the base part, then the audio view, then syncs the message layout with the play context.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.view.AudioStaticMessageLayout
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.alignParentHor
import com.tencent.calvaza.ui.kotlin.constraintParentId
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class AudioTopBottomView(context: Context, override val callback: ReviewDetailTopView.Callback, val audioPlayContext: AudioPlayContext): RichReviewDetailTopBottomView(context, callback), AudioStaticMessageLayout.ActionListener {
    val audioView: ReviewDetailAudioWrapperView = ReviewDetailAudioWrapperView(context).apply {
        id = p.a()
        messageLayout.actionListener = this@AudioTopBottomView
    }

    /**
     * audioView is declared above this block, so its id is already set when adjustTimeTopId
     * anchors the time row to it; moving the field below init would break that order.
     */
    init {
        addView(audioView, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            alignParentHor()
            topToTop = constraintParentId
        })
        adjustTimeTopId(audioView.id)
    }

    override fun render(reviewWithExtra: ReviewWithExtra, imgFetcher: ImageFetcher) {
        super.render(reviewWithExtra, imgFetcher)
        audioView.render(reviewWithExtra)
        // Runs after audioView.render, so audioPlayContext acts on a message layout that already
        // shows this review.
        audioPlayContext.updateUiState(audioView.messageLayout)

    }

    override fun onPlayOrPause(isPlaying: Boolean) {
        // Nothing happens before the base class holds a review; the play report is logged only
        // when isPlaying is false.
        mReview?.let {
            ReviewUIHelper.audioPlay(it, audioPlayContext, audioView.messageLayout)
            if (!isPlaying) {
                OsslogCollect.logReport(OsslogDefine.LectureRecord.Play_At_Detail)
            }
        }
    }

    override fun onSelect(index: Int, callback: Int) {
        // index is widened to Long and used as the seek position for audioView.audioId; the
        // callback argument is ignored.
        audioPlayContext.seek(audioView.audioId, index.toLong())
    }

}
