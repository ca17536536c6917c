package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import com.tencent.calvaza.review.model.ReviewWithExtra

/**
 * The FM area of a review row: a tap on it asks the listener to open the FM of the review last
 * shown. Rows merge [FmAreaListener] into their one event listener.
 */
open class ReviewItemFmView(context: Context) : ReviewItemAreaFrameLayout(context) {

    interface FmAreaListener : ReviewItemAreaListener {
        fun onClickFm(review: ReviewWithExtra)
    }

    private var mAreaListener: FmAreaListener? = null
    private var mReview: ReviewWithExtra? = null

    init {
        setOnClickListener {
            val review = mReview ?: return@setOnClickListener
            mAreaListener?.onClickFm(review)
        }
    }

    fun setAreaListener(areaListener: FmAreaListener?) {
        mAreaListener = areaListener
        mCommonAreaListener = areaListener
    }

    fun displayData(review: ReviewWithExtra) {
        mReview = review
    }
}
