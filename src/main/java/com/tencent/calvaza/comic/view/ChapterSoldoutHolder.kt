/*
 * Holds a ComicPayItemView and fills it with sold-out content for a page, using its price and
 * discount values.
 */
package com.tencent.calvaza.comic.view

import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class ChapterSoldoutHolder(private val soldoutView: ComicPayItemView) : ComicBaseViewHolder(soldoutView) {

    fun update(readPage: ReaderPage, chapterPrice: Int, bookTotalVipDiscount: Int, imageFetcher: ImageFetcher) {
        mReaderPage = readPage
        soldoutView.renderSoldOut(readPage, chapterPrice, bookTotalVipDiscount, imageFetcher)
    }
}
