/*
 * Shows a banner's books as full-width list rows, starting from an offset into the banner's data
 * and optionally capped at a maximum count. Each row position is shifted by itemIndexOffset. That
 * shifted position is used for the view tag, the book lookup and both click callbacks. Category
 * banners take books from their first category item, and other banners use getBookIntegration.
 * When no BookIntegration is found, the row is left unbound and an error is logged with both the
 * raw and the shifted position.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.m.i
import com.alibaba.android.vlayout.m.j
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreListItemView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import kotlin.p.e_2

/**
 * itemIndexOffset defaults to 0. maxItemCount defaults to -1, and any value of zero or less means
 * no cap.
 */
class BookStoreBookListAdapter(context: Context, bookStoreBanner: BookStoreBanner, imageFetcher: ImageFetcher,
                               callback: BookStoreClickCallback, private val itemIndexOffset: Int = 0,
                               private val maxItemCount: Int = -1)
    : BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {

    companion object {
        private val TAG = BookStoreBookListAdapter::class.java.simpleName
    }

    override fun createLayoutHelper() : j = i()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val item = BookStoreListItemView(parent.context)
        item.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return VH(item)
    }

    override fun onBindViewHolder(holder: VH, pos: Int) {
        val view = holder.itemView as BookStoreListItemView
        // With an offset of 3, row 0 shows banner item 3 and reports position 3 to the click
        // listener.
        var position = pos + itemIndexOffset
        bindItemViewTag(view, position)

        val book = if (bookStoreBanner.bannerDateType === BookStoreBanner.DBDataType.CATEGORY) {
            // 数据结构不同，这里做兼容
            val banner = bookStoreBanner.getCategoryItem(0)
            banner?.books?.let { e_2.b(it, position) }
        } else {
            bookStoreBanner.getBookIntegration(position)
        }
        // The type check also smart-casts book for the render call. When it fails, the row gets no
        // render, no listeners and no exposure log, only the error log below.
        if (book != null && (book is BookIntegration) ) {
            view.renderInCategory(book, bookStoreBanner.authorType, bookStoreBanner.uiType, false, mImageFetcher)
            // The listen button reports the banner and position to mOnItemClickListener instead of
            // passing the book itself.
            view.onLectureListenClick = { mOnItemClickListener.onLectureListenClick(bookStoreBanner, position, it) }
            view.setOnClickListener {
                mOnItemClickListener.onItemClick(bookStoreBanner, position)
            }
            if (!book.bookId.isNullOrEmpty()) {
                OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BookStore_Section, bookStoreBanner.type.toString(), book.bookId)
            }
        } else {
            WRLog.log(Log.ERROR, TAG, "render fail: book==null, banner=" +
                    "$bookStoreBanner,pos=$pos,offsetedPos=$position")
        }
    }

    override fun getItemCount(): Int {
        val count = bookStoreBanner.showItemCount - itemIndexOffset
        // showItemCount 10 with offset 3 gives 7 rows. A maxItemCount of 5 cuts that to 5, while
        // -1 keeps 7.
        return if (maxItemCount > 0) Math.min(count, maxItemCount) else count
    }

    /**
     * Every row uses view type 1.
     */
    override fun getItemViewType(position: Int) = 1
}
