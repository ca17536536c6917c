/*
 * An abstract grid item for a column of store books that forces its own width and reflects audio
 * playback on the cover. render draws the cover and pre-sale icon for a book, then passes the
 * banner and book to the subclass's onRender. setItemWidth must be called before a useful layout,
 * since onMeasure always measures at that width. The AudioPlayUIAction callbacks map loading to
 * center icon 3, start to 2, and pause and stop to 1.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.AudioPlayUIAction
import com.tencent.calvaza.ui.imgloader.ImageFetcher

abstract class BookStoreColumnBookItemView(context: Context, attrs: AttributeSet? = null) :
        BookStoreGridItemView(context, attrs), AudioPlayUIAction {

    /**
     * Stays 0 until setItemWidth is called, and until then onMeasure gives this view an exact
     * width of 0.
     */
    private var mItemWidth: Int = 0
    override var mAudioId: String = ""

    init {
        mBookAuthorView.setSingleLine(false)
        mBookAuthorView.maxLines = 2
        mBookAuthorView.setLineSpacing(e_2.a(2).toFloat(), 1f)
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenDisable(true)
        mAudioId = ""
    }

    /**
     * Clearing first drops loads started by an earlier render of this reused view, before new ones
     * are added.
     */
    private fun renderCover(book: BookIntegration, imageFetcher: ImageFetcher, position: Int) {
        mSubscription.clear()
        mBookCoverView.renderArticleOrNormalCover(book, imageFetcher, mSubscription)
        BookHelper.renderStoreBookCover(book, mBookCoverView)
    }

    override fun loading(horizontalPosition: Int) {
        mBookCoverView.showCenterIcon(3)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec from the parent is replaced by mItemWidth, while the height spec is
        // passed through unchanged.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(mItemWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    override fun onPaused(horizontalPosition: Int) {
        mBookCoverView.showCenterIcon(1)
    }

    protected abstract fun onRender(topBanner: BookStoreBanner, book: BookIntegration)

    /**
     * If either argument is null, this returns before any drawing, so the view keeps its previous
     * content and onRender is not called.
     */
    fun render(topBanner: BookStoreBanner?, book: BookIntegration?, imageFetcher: ImageFetcher,
               position: Int) {
        if (topBanner == null || book == null) {
            return
        }
        renderCover(book, imageFetcher, position)
        mBookCoverView.showPresellIcon(
                BookHelper.isPreSell(book), false)
        onRender(topBanner, book)
    }

    fun setItemWidth(width: Int) {
        // Layout is only requested when the width actually changes, so repeated calls with the
        // same value cost nothing.
        if (mItemWidth != width) {
            mItemWidth = width
            requestLayout()
            invalidate()
        }
    }

    override fun start(horizontalPosition: Int) {
        mBookCoverView.showCenterIcon(2)
    }

    override fun stop() {
        mBookCoverView.showCenterIcon(1)
    }
}
