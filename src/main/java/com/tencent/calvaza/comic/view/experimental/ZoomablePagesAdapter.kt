/*
 * Shows a list of ReaderPage items as rows of ComicImageItemView, each wrapped in a
 * ComicImageHolder. Each row is bound with the width from DrawUtils.getRealWidth() and with the
 * given ComicPageAdapter's imageFetcher. setPages only copies the new pages into the backing list
 * and sends no change notification itself.
 */
package com.tencent.calvaza.comic.view.experimental

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.comic.view.ComicImageHolder
import com.tencent.calvaza.comic.view.ComicImageItemView
import com.tencent.calvaza.comic.view.ComicPageAdapter
import com.tencent.calvaza.util.DrawUtils

class ZoomablePagesAdapter(private val pagesAdapter: ComicPageAdapter) : RecyclerView.Adapter<ComicImageHolder>() {
    /**
     * Read once when the adapter is built, so every row is laid out with the same width.
     */
    private val width: Int = DrawUtils.getRealWidth()
    val pages: MutableList<ReaderPage> = ArrayList()
    var pagesOffset = 0

    fun setPages(pages: List<ReaderPage>) {
        // Copies into the adapter's own list, so later changes to the caller's list do not affect
        // it.
        this.pages.clear()
        this.pages.addAll(pages)
    }

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun onBindViewHolder(viewHolder: ComicImageHolder, i: Int) {
        val readerPage = pages[i]
        // The page is stored on the holder before update, which receives the same page, the width
        // and the fetcher.
        viewHolder.mReaderPage = readerPage
        viewHolder.update(readerPage, width, pagesAdapter.imageFetcher)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ComicImageHolder {
        return ComicImageHolder(ComicImageItemView(viewGroup.context))
    }

}
