/*
 * Shows purchase-history records in a RecyclerView with one extra row always appended after them,
 * whose view type, view and rendering come from the IAdapterLoadMore helpers. setData replaces the
 * whole list. The owning fragment supplies onItemClick and doLoadMore and switches isLoadingMore
 * and canLoadMore as its requests start and finish. Each attached holder is passed to
 * checkLoadMore while more can be loaded and no load is running.
 */
package com.tencent.calvaza.membership.fragment

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.membership.model.MemberCardBuyHistory
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.kotlin.IAdapterLoadMore

class MemberShipBuyHistoryAdapter: RecyclerView.Adapter<VH>(),
        IAdapterLoadMore {
    override var itemTypeLoadFinish: Int = 100
    override var itemTypeLoadMore: Int = 101
    /**
     * The fragment sets this to true before a load-more request and back to false when it
     * finishes. While it is true, newly attached views do not trigger checkLoadMore.
     */
    var isLoadingMore: Boolean = false
    override var loadFailed = false
    override var canLoadMore: Boolean = true
    override var doLoadMore: ((Int) -> Unit)? = null

    var onItemClick: ((MemberCardBuyHistory) -> Unit)? = null

    private val data = ArrayList<MemberCardBuyHistory>()

    fun setData(data: List<MemberCardBuyHistory>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is always the trailing row: with 3 records, positions 0 to 2 are
        // normal and position 3 uses getLoadMoreType(). With no records, position 0 is that row.
        return if (position == itemCount - 1) {
            getLoadMoreType()
        } else {
            ITEM_TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder.itemView is MemberShipBuyHistoryItemView) {
            (holder.itemView as MemberShipBuyHistoryItemView).render(data[position])
        } else {
            renderLoadMoreView(holder.itemView)
        }
    }

    override fun getItemCount(): Int {
        // The trailing row is counted, so the count is never zero.
        return data.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (isLoadMoreType(viewType)) {
            VH(createLoadMoreView(parent.context, viewType))
        } else {
            MemberShipBuyHistoryItemView(parent.context).apply {
                // The callback is copied when the holder is created, so onItemClick must be
                // assigned before any holders exist.
                this.onItemClick = this@MemberShipBuyHistoryAdapter.onItemClick
            }.run { VH(this) }
        }
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        if (canLoadMore && !isLoadingMore) {
            checkLoadMore(holder.itemViewType, holder.adapterPosition)
        }
    }

    companion object {
        private const val ITEM_TYPE_NORMAL = 0
    }
}
