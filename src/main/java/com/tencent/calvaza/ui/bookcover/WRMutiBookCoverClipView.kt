/*
 * Wraps a WRMutiBookCoverView, centered, in a frame whose size leaves out most of the cover's
 * shadow. init and setCenterCoverHeight are forwarded to the cover, and then the child's margins
 * are reset from its shadow extents. Cover data, the two-cover option and recycling are forwarded
 * unchanged.
 */
package com.tencent.calvaza.ui.bookcover

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.base.Recyclable

class WRMutiBookCoverClipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), Recyclable {

    val coverView: WRMutiBookCoverView
    private val mCoverViewLp: LayoutParams

    init {
        coverView = WRMutiBookCoverView(context)
        mCoverViewLp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
        addView(coverView, mCoverViewLp)
        clipChildren = false
    }

    fun init(type: Int, size: Int) {
        coverView.init(type, size)
        // Each margin is the negative shadow extent plus one. A leftRightShadowX of 10 gives -9 on
        // the left and right, so a wrap-content frame measures 18 pixels narrower than the cover
        // view. The extents are read after coverView.init, and layoutParams is reassigned so the
        // change is laid out.
        mCoverViewLp.rightMargin = -coverView.leftRightShadowX + 1
        mCoverViewLp.leftMargin = mCoverViewLp.rightMargin
        mCoverViewLp.bottomMargin = -coverView.centerShadowY + 1
        mCoverViewLp.topMargin = mCoverViewLp.bottomMargin
        coverView.layoutParams = mCoverViewLp
    }

    override fun recycle() {
        coverView.recycle()
    }

    fun setBookCovers(coverUrls: List<String>?) {
        coverView.setBookCovers(coverUrls)
    }

    fun setBooks(books: List<Book>?) {
        coverView.setBooks(books)
    }

    fun setCenterCoverHeight(height: Int) {
        coverView.setCenterCoverHeight(height)
        // Same margin reset as in init, read after the height change.
        mCoverViewLp.rightMargin = -coverView.leftRightShadowX + 1
        mCoverViewLp.leftMargin = mCoverViewLp.rightMargin
        mCoverViewLp.bottomMargin = -coverView.centerShadowY + 1
        mCoverViewLp.topMargin = mCoverViewLp.bottomMargin
        coverView.layoutParams = mCoverViewLp
    }

    fun setOnlyUseTwo(onlyUseTwo: Boolean) = coverView.setOnlyUseTwo(onlyUseTwo)
}
