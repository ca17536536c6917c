package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.util.UIUtil

/**
 * A debug line under a review row (lists build it only with their debug switch on): the review's
 * id, type and author vid. A tap asks the host to render the row again.
 */
open class ReviewItemDebugView(context: Context, private val mUIConfig: ReviewUIConfig?) : ReviewItemAreaFrameLayout(context) {

    interface DebugAreaListener : ReviewItemAreaListener {
        /** Bind the row again, e.g. after the debug line changed what it shows. */
        fun onClickRender()
    }

    private var mAreaListener: DebugAreaListener? = null
    private val mTextView = TextView(context)

    init {
        val padding = UIUtil.dpToPx(16)
        setPadding(padding, UIUtil.dpToPx(4), padding, UIUtil.dpToPx(4))
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        mTextView.setTextColor(Color.GRAY)
        addView(mTextView)
        setOnClickListener { mAreaListener?.onClickRender() }
    }

    fun setAreaListener(areaListener: DebugAreaListener?) {
        mAreaListener = areaListener
        mCommonAreaListener = areaListener
    }

    fun displayData(review: ReviewWithExtra) {
        mTextView.text = "reviewId: ${review.reviewId}  type: ${review.type}  author: ${review.author?.userVid}"
    }
}
