/*
 * A deprecated style for the rank list that puts the whole banner into one full-width container
 * row, instead of one grid card per category. The row exists only while the banner has items to
 * show. Binding passes the banner and the image fetcher to the container. The container's
 * position-only clicks are sent on to the shared item click listener together with the banner.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

@Deprecated(message = "旧版排行榜TAB样式")
class BookStoreRankListScrollStyleAdapter (context: Context,
                                           bookStoreBanner: BookStoreBanner,
                                           imageFetcher: ImageFetcher,
                                           callback: BookStoreClickCallback)
    : BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {

    override fun getItemViewType(position: Int) = 16

    override fun getItemCount(): Int {
        // A showItemCount of zero or less means no row at all, so the section takes up no space.
        return if(bookStoreBanner.showItemCount >0) 1 else 0
    }

    override fun createLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = BookStoreRankListScrollStyleContainerView(mContext).apply {
            layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
        return VH(itemView)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val itemView = holder.itemView as BookStoreRankListScrollStyleContainerView
        itemView.render(bookStoreBanner, mImageFetcher)
        // The listener is replaced on every bind. The int it receives is passed on as the position
        // within the banner.
        itemView.onItemClickListener = {
            mOnItemClickListener.onItemClick(bookStoreBanner, it)
        }
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // Logs the same exposure event as the grid style on every attach, so both styles are
        // counted the same way.
        OsslogCollect.logBookstore(OsslogDefine.BookStore.BookStore_Show_RankList)
    }
}
