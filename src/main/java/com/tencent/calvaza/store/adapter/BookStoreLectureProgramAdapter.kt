/*
 * Binds a banner as lecture rows. Each position gets a BookStoreLectureItemView that renders
 * itself from the whole banner plus its position, and a click passes the banner and that position
 * to the shared item listener.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.m.i
import com.alibaba.android.vlayout.m.j
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreLectureItemView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class BookStoreLectureProgramAdapter(
        context: Context,
        bookStoreBanner: BookStoreBanner,
        imageFetcher: ImageFetcher,
        callback: BookStoreClickCallback
) : BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {

    override fun createLayoutHelper(): j = i()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val rootView = BookStoreLectureItemView(parent.context)
        val params = RecyclerView.LayoutParams(-1, -2)
        rootView.layoutParams = params
        return VH(rootView)
    }

    /**
     * Every position returns the same view type, so any holder this adapter has created fits any
     * of its rows.
     */
    override fun getItemViewType(position: Int): Int = 13

    override fun onBindViewHolder(holder: VH, position: Int) {
        val rootView = holder.itemView as BookStoreLectureItemView
        bindItemViewTag(rootView, position)
        // The view gets the banner and position rather than one looked-up item, so choosing and
        // null-checking the entry happens inside render, not here.
        rootView.render(bookStoreBanner, mImageFetcher, position)
        rootView.setOnClickListener {
            mOnItemClickListener.onItemClick(bookStoreBanner, position)
        }
    }
}
