/*
 * Hosts a WRMutiBookCoverView centered in a FrameLayout and keeps its margins matched to the
 * cover's shadow size. Only init and setCenterCoverHeight recompute those margins, so sizing must
 * go through one of them. The book, cover, two-cover and recycle calls just forward to the inner
 * view.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.imgloader.ImageFetcher

/**
 * 包裹 WRMutiBookCoverView，用负边距让封面阴影超出自身区域
 */
class WRMutiBookCoverClipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs), Recyclable {
    val coverView: WRMutiBookCoverView
    private val mCoverViewLp: FrameLayout.LayoutParams
    init {

        coverView = WRMutiBookCoverView(context)
        mCoverViewLp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mCoverViewLp.gravity = Gravity.CENTER
        addView(coverView, mCoverViewLp)
        // This lets the cover's shadow, pushed past this view's bounds by the negative margins, be
        // drawn instead of clipped.
        clipChildren = false
    }

    fun init(width: Int, height: Int) {

        coverView.init(width, height)
        // The shadow sizes are read after coverView.init so they match the new size. A horizontal
        // shadow of 10 gives a margin of -9, so the cover extends 9 pixels past each side.
        mCoverViewLp.rightMargin = -coverView.leftRightShadowX + 1
        mCoverViewLp.leftMargin = mCoverViewLp.rightMargin
        mCoverViewLp.bottomMargin = -coverView.centerShadowY + 1
        mCoverViewLp.topMargin = mCoverViewLp.bottomMargin
        // Reassigning layoutParams makes the inner view re-lay out with the changed margins.
        coverView.layoutParams = mCoverViewLp
    }

    override fun recycle() {
        coverView.recycle()
    }

    fun setBookCovers(covers: List<String>?, imageFetcher: ImageFetcher) {
        coverView.setBookCovers(covers, imageFetcher)
    }

    fun setBooks(books: List<Book>?, imageFetcher: ImageFetcher) {
        coverView.setBooks(books, imageFetcher)
    }

    fun setCenterCoverHeight(height: Int) {
        coverView.setCenterCoverHeight(height)
        // Changing the center height can change the shadow sizes, so the margins are derived again
        // exactly as in init.
        mCoverViewLp.rightMargin = -coverView.leftRightShadowX + 1
        mCoverViewLp.leftMargin = mCoverViewLp.rightMargin
        mCoverViewLp.bottomMargin = -coverView.centerShadowY + 1
        mCoverViewLp.topMargin = mCoverViewLp.bottomMargin
        coverView.layoutParams = mCoverViewLp
    }

    fun setOnlyUseTwo(onlyUseTwo: Boolean) {
        coverView.setOnlyUseTwo(onlyUseTwo)
    }

}
