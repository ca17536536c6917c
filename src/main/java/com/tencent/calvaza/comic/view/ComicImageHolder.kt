/*
 * Holder for a comic page view: update stores the page in mReaderPage before forwarding it, and
 * recycle passes straight to the view.
 */
package com.tencent.calvaza.comic.view

import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class ComicImageHolder(private val view: ComicImageItemView) : ComicBaseViewHolder(view), Recyclable {

    override fun recycle() {
        view.recycle()
    }

    fun update(readerPage: ReaderPage, index: Int, imageFetcher: ImageFetcher) {
        mReaderPage = readerPage
        view.update(readerPage, index, imageFetcher)
    }
}
