/*
 * Holds a ComicPayItemView and fills it with a page's pay content through update. Recycling is
 * handed on to the view.
 */
package com.tencent.calvaza.comic.view

import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class ChapterCoverHolder(private val view: ComicPayItemView) : ComicBaseViewHolder(view), Recyclable {

    fun update(
            readPage: ReaderPage,
            chapterPrice: Int,
            bookTotalVipDiscount: Int,
            imageFetcher: ImageFetcher) {
        // Record the page first so that code reading mReaderPage sees the page now on screen.
        mReaderPage = readPage
        view.renderPay(readPage, chapterPrice, bookTotalVipDiscount, imageFetcher)
    }

    override fun recycle() {
        view.recycle()
    }
}
