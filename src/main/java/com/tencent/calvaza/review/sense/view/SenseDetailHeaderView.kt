/*
 * Wraps a caller-supplied view as a review detail header: the view is added once at construction,
 * review rendering is skipped, and no top padding is reported.
 */
package com.tencent.calvaza.review.sense.view

import android.content.Context
import android.view.View
import com.tencent.calvaza.review.detail.view.BaseReviewDetailHeaderView
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.imgloader.ImageFetcher

open class SenseDetailHeaderView(context: Context, senseView: View): BaseReviewDetailHeaderView(context){

    init {
        addView(senseView)
    }

    override fun render(review: ReviewWithExtra?) {
        // do nothing
    }

    override fun paddingTop(): Int {
        return 0
    }
}
