/*
 * Shows showItemCount sub-store cells in a three-column grid. Each cell gets its sub-store type
 * from the banner and renders the matching icon. A tap sends the banner and the position to the
 * item click listener.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup
import com.alibaba.android.vlayout.m.g_2
import com.alibaba.android.vlayout.m.j
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class BookstoreSubStoreAdapter(
        context: Context,
        bookStoreBanner: BookStoreBanner,
        imageFetcher: ImageFetcher,
        callback: BookStoreClickCallback)
    : BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {

    override fun createLayoutHelper(): j = g_2(3).apply {
        f(e_2.a(mContext, 12))
        g(e_2.a(mContext, 6))
    }

    /**
     * The count comes from showItemCount, not from how many sub-stores exist, so getSubStore must
     * answer for every position below it.
     */
    override fun getItemCount(): Int = bookStoreBanner.showItemCount

    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView as BookStoreSubStoreItemView
        bindItemViewTag(view, position)
        view.render(bookStoreBanner.getSubStore(position), mImageFetcher)
        view.setOnClickListener {
            mOnItemClickListener.onItemClick(bookStoreBanner, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Built with the adapter's mContext rather than the parent's context, unlike the other
        // adapters here.
        return VH(BookStoreSubStoreItemView(mContext))
    }

    override fun getItemViewType(position: Int): Int {
        // Type 17, distinct from the other adapters' types.
        return 17
    }
}
