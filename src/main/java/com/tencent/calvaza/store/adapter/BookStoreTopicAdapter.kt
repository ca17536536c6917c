/*
 * Lays out a banner's topic items in a two-column grid and binds each cell to the topic at its
 * position. Taps go to the item click listener with the banner and the position. The item count is
 * not overridden here, so it comes from the base class.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup
import com.alibaba.android.vlayout.m.g_2
import com.alibaba.android.vlayout.m.j
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreTopicItemView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class BookStoreTopicAdapter(context: Context, bookStoreBanner: BookStoreBanner, imageFetcher: ImageFetcher, callback: BookStoreClickCallback) : BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {

    override fun createLayoutHelper(): j {
        // Two columns; the value passed to e is the first entry of mPaddings.
        return g_2(2).apply {
            a(false)
            e(mPaddings[0])
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val topicView = holder.itemView as BookStoreTopicItemView
        bindItemViewTag(topicView, position)
        topicView.render(bookStoreBanner.getTopicItem(position), mImageFetcher)
        // Set on every bind, capturing the current position, so a recycled cell reports where it
        // now sits.
        topicView.setOnClickListener {
            mOnItemClickListener.onItemClick(bookStoreBanner, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(BookStoreTopicItemView(parent.context))
    }

    override fun getItemViewType(position: Int): Int {
        // Every topic cell shares type 10.
        return 10
    }
}
