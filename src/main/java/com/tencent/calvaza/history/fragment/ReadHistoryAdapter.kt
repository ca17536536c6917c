/*
 * Drives a RecyclerView of read-history entries, each wrapped in a swipe-to-delete row. Outside
 * search mode a non-empty list gets one extra trailing row: a load-more indicator, a 500-item
 * footer tip or a blank holder. setData and setDataForLoadMore replace the whole list and re-arm
 * load-more. Attaching the load-more row then asks the Callback for more data once. Selection
 * state lives in the Callback, while the edit and search flags change how rows render and turn
 * swipe off. The adapter also tracks the open swiped row, so starting a swipe on another row
 * closes it.
 */
package com.tencent.calvaza.history.fragment

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.history.view.ReadHistoryItemView
import com.tencent.calvaza.model.domain.ReadHistoryItem
import com.tencent.calvaza.store.view.SwipeAbleItemAction
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.SwipeDeleteWrapperLayout
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.FixHeightLoadMoreView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.recyclerview.VH

class ReadHistoryAdapter(
        val callback: Callback,
        val imageFetcher: ImageFetcher
) : RecyclerView.Adapter<VH>(), SwipeAbleItemAction.Listener {

    /**
     * Ordinals serve as the view-type ints, so onCreateViewHolder and getItemViewType depend on
     * this order together.
     */
    enum class ItemType {
        Normal,
        LoadMore,
        FooterTip,
        Holder
    }

    /**
     * The adapter keeps no selection state; it asks isItemSelected at every bind.
     */
    interface Callback {
        fun isItemSelected(item: ReadHistoryItem): Boolean
        fun toggleSelectedState(item: ReadHistoryItem, newState: Boolean)
        fun onItemClickInNormalState(item: ReadHistoryItem)
        fun onDeleteItem(layout: MySwipeDeleteWrapperLayout)
        fun onLoadMore()
    }

    /**
     * A real change rebinds every row, because each row's check display and swipe permission read
     * this flag at bind time.
     */
    var isEditMode = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * Besides row rendering, this flag changes itemCount (no extra trailing row), so a full rebind
     * is needed.
     */
    var isSearchMode = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * There is no rebind on a change; rows pick up the keyword at their next bind.
     */
    var searchKeyword: CharSequence? = null

    /**
     * Filled in place by the two setters; the field is never reassigned.
     */
    private var currentDataList: MutableList<ReadHistoryItem> = mutableListOf()
    /**
     * While true, attaching the load-more row does not request data automatically.
     */
    private var isLoadMoreFailed = false
    private var hasMore: Boolean = false
    /**
     * Set on the first automatic load-more request so later attaches don't repeat it; both setters
     * clear it.
     */
    private var stopTriggerLoadMore = false
    /**
     * The row whose delete action is still partly or fully revealed, or null when none is.
     */
    private var mStillInSightItemView: MySwipeDeleteWrapperLayout? = null

    override fun getItemCount(): Int {
        // Example: 20 items outside search gives 21, the same 20 in search gives 20, and an empty
        // list gives 0 even when hasMore is true.
        return currentDataList.size + if (isSearchMode || currentDataList.size == 0) 0 else 1
    }

    /**
     * Returns null for the extra trailing row.
     */
    fun getItem(position: Int) = currentDataList.getOrNull(position)

    override fun getItemId(position: Int): Long {
        // The extra trailing row gets id -1.
        return getItem(position)?.idx?.toLong() ?: -1
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Only the last position can be a special row; in search mode there is no extra row,
            // so it is a normal entry.
            itemCount - 1 -> {
                if (isSearchMode) {
                    return ItemType.Normal.ordinal
                } else if (hasMore) {
                    return ItemType.LoadMore.ordinal
                } else if (currentDataList.size >= 500) {
                    return ItemType.FooterTip.ordinal
                }
                return ItemType.Holder.ordinal
            }
            else -> ItemType.Normal.ordinal
        }
    }

    /**
     * Data is the complete list to show, not an appended page, and the caller's failure flag is
     * kept.
     */
    fun setDataForLoadMore(data: List<ReadHistoryItem>, hasMore: Boolean, isLoadMoreFailed: Boolean) {
        this.hasMore = hasMore
        this.isLoadMoreFailed = isLoadMoreFailed
        stopTriggerLoadMore = false
        currentDataList.clear()
        currentDataList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * A fresh load always clears any earlier load-more failure.
     */
    fun setData(data: List<ReadHistoryItem>, hasMore: Boolean) {
        this.hasMore = hasMore
        isLoadMoreFailed = false
        stopTriggerLoadMore = false
        currentDataList.clear()
        currentDataList.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        when (val itemView = holder.itemView) {
            is MySwipeDeleteWrapperLayout -> {
                // Only normal rows use this layout, so position always indexes a real entry here.
                itemView.render(currentDataList[position], imageFetcher, isItemSelected = callback.isItemSelected(currentDataList[position]))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        var vh: VH
        when (viewType) {
            // The adapter receives this row's swipe events.
            ItemType.Normal.ordinal -> vh = VH(MySwipeDeleteWrapperLayout(parent.context, ReadHistoryItemView(parent.context)).apply {
                mListener = this@ReadHistoryAdapter
            })
            ItemType.LoadMore.ordinal -> {
                vh = VH(FixHeightLoadMoreView(parent.context))
            }
            ItemType.FooterTip.ordinal -> {
                vh = VH(WRQQFaceView(parent.context).apply {
                    with(h.b(context, 8)) {
                        setPadding(0, this, 0, this)
                    }
                    gravity = Gravity.CENTER
                    text = "仅展示最近500条阅读记录"
                    textSize = h.c(context, 12).toFloat()
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_6))
                })
            }
            else -> {
                // Holder rows are a bare View with no content.
                vh = VH(View(parent.context))
            }
        }
        // Built once per holder; adapterPosition is read at click time, so it follows later
        // rebinds.
        vh.itemClickAction = {
            when (val itemView = it.itemView) {
                is FixHeightLoadMoreView -> {
                    // Tapping the load-more row only retries when its holder is marked failed.
                    if (vh.isLoadMoreFailed) {
                        callback.onLoadMore()
                    }
                }
                is MySwipeDeleteWrapperLayout -> {
                    if (isEditMode) {
                        // getOrNull skips clicks whose position is no longer in the list, such as
                        // a holder being removed.
                        currentDataList.getOrNull(it.adapterPosition)?.let { item ->
                            callback.toggleSelectedState(item, itemView.toggleCheckState())
                        }
                    } else {
                        currentDataList.getOrNull(it.adapterPosition)?.let { item ->
                            callback.onItemClickInNormalState(item)
                        }
                    }
                }
            }
        }
        return vh
    }

    /**
     * Nothing to do while a row is being dragged.
     */
    override fun onMove() {
    }

    override fun onStartMove(view: View) {
        // Keeps at most one row open: starting a swipe on a different row animates the previous
        // one closed.
        if (mStillInSightItemView != null && mStillInSightItemView != view) {
            // 上一个条目还在 sight 里，没被完全关上呢
            mStillInSightItemView?.resetWithAnimate()
        }
    }

    override fun onRemainToSight(view: View) {
        // 当前条目显示出来了，还没有隐藏
        mStillInSightItemView = view as? MySwipeDeleteWrapperLayout
    }

    override fun onRemoveFromSight(view: View) {
        if (mStillInSightItemView == view) {
            // 一个条目已经完全被隐藏了，置空
            mStillInSightItemView = null
        }
    }

    /**
     * Hands the wrapper layout, not the item, to the Callback, which decides what to delete.
     */
    override fun onDeleteItem(view: View) {
        (view as? MySwipeDeleteWrapperLayout)?.let {
            callback.onDeleteItem(it)
        }
    }

    /**
     * Scrolling the load-more row into view asks for the next page. stopTriggerLoadMore then
     * blocks repeats until setData or setDataForLoadMore runs again.
     */
    override fun onViewAttachedToWindow(vh: VH) {
        when (val itemView = vh.itemView) {
            is FixHeightLoadMoreView -> {
                if (!isLoadMoreFailed && !stopTriggerLoadMore) {
                    stopTriggerLoadMore = true
                    callback.onLoadMore()
                }
            }
        }
    }

    /**
     * Inner class so rendering can read the adapter's edit, search and keyword state.
     */
    inner class MySwipeDeleteWrapperLayout(context: Context, val readHistoryItemView: ReadHistoryItemView): SwipeDeleteWrapperLayout(context, readHistoryItemView) {

        init {
            actionView.text = "删除"
        }

        fun render(readHistoryItem: ReadHistoryItem, imageFetcher: ImageFetcher, isItemSelected: Boolean) {
            // Clears swipe offset first so a recycled view that was left open does not show as
            // open for a new entry.
            resetSwipe()
            readHistoryItemView.render(readHistoryItem, imageFetcher, isEditMode, isSearchMode, isItemSelected, searchKeyword?.toString())
            // Swipe-to-delete is off in edit and search modes.
            isEnableSwipeDelete = !isEditMode && !isSearchMode
        }

        /**
         * Returns the row's new checked state, which the click handler passes straight to the
         * Callback.
         */
        fun toggleCheckState(): Boolean {
            return readHistoryItemView.toggleCheckState()
        }
    }

}
