/*
 * A plain RecyclerView adapter that fills fixed 240×306 dp scroll-style cards with a banner's
 * categories. It has no items until setData gives it a banner, and each setData call refreshes the
 * whole list. imageFetcher must be set before a bind finds a category. Clicks report only the
 * position, through onItemClickListener.
 */
package com.tencent.calvaza.store.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher

import org.jetbrains.anko.dip

internal class BookStoreRankListInnerAdaper : RecyclerView.Adapter<VH>() {
    var onItemClickListener: ((Int) -> Unit)? = null
    var imageFetcher :ImageFetcher? = null
    private var bookStoreBanner: BookStoreBanner? = null

    override fun getItemCount(): Int {
        // Returns zero until setData has been called.
        return bookStoreBanner?.showItemCount?:0
    }

    fun setData(bookStoreBanner: BookStoreBanner) {
        this.bookStoreBanner = bookStoreBanner
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        val itemView = (viewHolder.itemView as BookStoreRankListScrollStyleItemView).apply {
            // The click listener is set before the banner check, so a card reports its position
            // even if no category was rendered into it.
            setOnClickListener {
                onItemClickListener?.invoke(position)
            }
        }
        bookStoreBanner?.let {
            val item = bookStoreBanner?.getCategoryItem(position)
            item?.let {
                // The !! throws if imageFetcher was never assigned before this bind.
                itemView.render(it, imageFetcher!!)
            }
        }
    }

    override fun onCreateViewHolder(parentView: ViewGroup, viewType: Int): VH {
        val itemView = BookStoreRankListScrollStyleItemView(parentView.context)
        val width = itemView.context.dip(240)
        val height = itemView.context.dip(306)
        itemView.layoutParams = RecyclerView.LayoutParams(width, height)
        return VH(itemView)
    }
}
