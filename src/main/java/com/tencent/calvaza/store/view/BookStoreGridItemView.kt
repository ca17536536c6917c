/*
 * A store grid cell that adds cover loading to a base grid item. render requests the middle-size
 * cover into the cell's cover view, sets the title and optionally the author, and updates the
 * presell marker. The cover request is kept in mSubscription, so either a later render or recycle
 * cancels it.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.util.AttributeSet

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.BookGridItemView
import com.tencent.calvaza.ui.imgloader.CoverTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher

import rx.subscriptions.CompositeSubscription

open class BookStoreGridItemView(context: Context, attrs: AttributeSet? = null) : BookGridItemView(context, attrs) {
    /**
     * Protected, so subclasses can reach it; anything they add is also cleared by recycle.
     */
    protected val mSubscription = CompositeSubscription()

    override fun recycle() {
        super.recycle()
        this.mSubscription.clear()
    }

    fun render(book: Book?, imageFetcher: ImageFetcher, showAuthor: Boolean = true) {
        // A null book does nothing, which leaves whatever the cell showed before.
        if (book != null) {
            // Clearing first cancels a cover load from an earlier render, so an older image that
            // arrives late cannot replace the newly requested one.
            this.mSubscription.clear()
            val subscription = this.mSubscription
            val coverSubscription = imageFetcher.getCover(book.cover, Covers.Size.Middle, CoverTarget(mBookCoverView.coverView))
            subscription.add(coverSubscription)
            this.mBookTitleView.setText(book.title)
            if (showAuthor) {
                // 0 is VISIBLE and 8 is GONE; GONE takes the author line out of the layout instead
                // of leaving a blank gap.
                this.mBookAuthorView.setVisibility(0)
                this.mBookAuthorView.setText(book.author)
            } else {
                this.mBookAuthorView.setVisibility(8)
            }

            this.mBookCoverView.showPresellIcon(BookHelper.isPreSell(book), false)
        }
    }
}
