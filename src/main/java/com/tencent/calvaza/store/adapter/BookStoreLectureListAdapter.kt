/*
 * Shows a banner's book entries as full-width list rows, one BookStoreListItemView per position.
 * onCreateViewHolder only builds and sizes the view. onBindViewHolder takes the entry for the
 * position from the banner, renders it, sends clicks to the shared item listener and logs an
 * exposure.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.m.i
import com.alibaba.android.vlayout.m.j
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreListItemView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect

class BookStoreLectureListAdapter(
        context: Context,
        bookStoreBanner: BookStoreBanner,
        imageFetcher: ImageFetcher,
        callback: BookStoreClickCallback
) : BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {

    override fun createLayoutHelper(): j = i()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val rootView = BookStoreListItemView(parent.context)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each row spans the list and
        // sizes to its content.
        rootView.layoutParams = RecyclerView.LayoutParams(-1, -2)
        return VH(rootView)
    }

    override fun getItemViewType(position: Int): Int = 1

    override fun onBindViewHolder(holder: VH, position: Int) {
        val rootView = holder.itemView as BookStoreListItemView
        bindItemViewTag(rootView, position)
        val bookIntegration = bookStoreBanner.getBookIntegration(position)
        // When the banner has no entry for this position, rendering and the exposure log are both
        // skipped, but the click listener below is still replaced.
        if (bookIntegration != null) {
            rootView.renderInCategory(bookIntegration, bookStoreBanner.authorType, bookStoreBanner.uiType, false, mImageFetcher)
        }
        rootView.setOnClickListener { mOnItemClickListener.onItemClick(bookStoreBanner, position) }
        if (bookIntegration != null) {
            // apply sets suffix on the BookStore_Section object itself and returns that same
            // object, so the banner type goes with it into the log call. This runs on every bind,
            // so a row scrolled back into view logs again.
            val pageFrom = OssSourceFrom.BookStore_Section.apply {
                suffix = bookStoreBanner.type.toString()
            }
            OsslogCollect.logBookLectureExposure(pageFrom, bookIntegration.bookId, "")
        }
    }
}
