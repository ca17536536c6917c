/*
 * Serves as the abstract base for review content areas: it sets the shared background, equal
 * horizontal padding, 16dp top padding and no bottom padding. clipToPadding is off so children may
 * draw into the padding. Subclasses bind data through displayData, and setAreaListener stores one
 * listener both in the base class field and in the typed field that subclasses use.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip

abstract class ReviewItemBaseContentView(context: Context, protected var mUIConfig: ReviewUIConfig) : ReviewItemAreaConstraintLayout(context) {
    private val viewPaddingLeft = resources.getDimensionPixelOffset(R.dimen.review_list_item_padding_horizontal)
    val viewPaddingTop = dip(16)

    val viewPaddingTopWhenRepostIsShow = dip(13)

    private val viewPaddingRight = resources.getDimensionPixelOffset(R.dimen.review_list_item_padding_horizontal)
    protected var mAreaListener: ReviewContentAreaListener? = null

    init {
        backgroundResource = R.drawable.s_review_list_item_bg
        // Turning this off lets child views draw over the padding area instead of being clipped to
        // the content box.
        clipToPadding = false
        setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingRight, 0)
    }

    open fun setAreaListener(areaListener: ReviewContentAreaListener) {
        mCommonAreaListener = areaListener
        mAreaListener = areaListener
    }

    abstract fun displayData(review: ReviewWithExtra)

    /**
     * Every method has an empty default, so implementers override only the callbacks they need.
     */
    interface ReviewContentAreaListener : ReviewItemHeaderView.HeaderAreaListener, ReviewItemAreaListener {
        fun onClickCheck(review: ReviewWithExtra) {}
        fun onClickContent(review: ReviewWithExtra) {}

        fun onLongClickContent(content: String) {}
    }
}
