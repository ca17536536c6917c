/*
 * Shows a lecture review's top block: a ReviewDetailNewLectureView placed full width at the parent
 * top, with the base time row anchored beneath it. The view is rendered after the base render, and
 * a tap on the lecture is passed straight to the page callback's gotoLecture.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.alignParentHor
import com.tencent.calvaza.ui.kotlin.constraintParentId

class LectureTopBottomView(context: Context, override val callback: ReviewDetailTopView.Callback): RichReviewDetailTopBottomView(context, callback), ReviewDetailNewLectureView.ActionListener {
    val lectureView: ReviewDetailNewLectureView = ReviewDetailNewLectureView(context).apply {
        id = p.a()
        listener = this@LectureTopBottomView
    }
    init {
        addView(lectureView, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            alignParentHor()
            topToTop = constraintParentId
        })
        // Depends on the id set when lectureView was initialised above; without an id the time row
        // has nothing to attach to.
        adjustTimeTopId(lectureView.id)
    }

    override fun render(reviewWithExtra: ReviewWithExtra, imgFetcher: ImageFetcher) {
        super.render(reviewWithExtra, imgFetcher)
        lectureView.render(reviewWithExtra, imgFetcher)

    }

    override fun onClickLecture(reviewWithExtra: ReviewWithExtra) {
        callback.gotoLecture(reviewWithExtra)
    }
}
