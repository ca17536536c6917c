/*
 * Adapts a paged ListResult to a RecyclerView. When there is no data it shows one full-size info
 * row for the loading, error or empty state. Otherwise it shows the content rows, plus a trailing
 * load-more row while hasMore is true. Content view types are offset by ITEM_TYPE_ITEM_BASE so
 * they stay apart from the info and load-more types, and subclasses see them with the offset
 * removed. The result reports back through UICallback, which setListResult registers as a weak
 * reference. The next page is requested when the load-more row attaches or LoadMoreChecker calls
 * forward, and tapping a failed load-more row retries.
 */
package com.tencent.calvaza.ui.livedata

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.ui.base.LoadMoreChecker
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.FixHeightLoadMoreView
import com.tencent.calvaza.ui.recyclerview.VH
import java.lang.ref.WeakReference

abstract class LiveDataListAdapter<T> : RecyclerView.Adapter<VH>(),
        ListResult.UICallback<T>, LoadMoreChecker.Callback {
    companion object {
        const val ITEM_TYPE_INFO = 1
        const val ITEM_TYPE_LOAD_MORE = 2
        /**
         * Added to every content view type, so a subclass type of 0 or more lands at 100 or above,
         * clear of the info and load-more types.
         */
        const val ITEM_TYPE_ITEM_BASE: Int = 100
    }

    protected var mListResult: ListResult<T>? = null

    val listResult: ListResult<T>?
        get() = mListResult

    protected abstract fun onCreateContentItemViewHolder(parent: ViewGroup, viewType: Int): VH
    protected abstract fun onBindContentItemViewHolder(holder: VH, position: Int, payloads: List<Any>? = null)
    abstract fun getContentItemViewType(item: T, position: Int): Int
    protected open fun onBindEmptyViewHolder(holder: VH, position: Int, payloads: List<Any>? = null) {}
    protected open fun onBindErrorViewHolder(holder: VH, position: Int, payloads: List<Any>? = null) {}

    protected open fun onCreateInfoViewHolder(parent: ViewGroup): VH {
        val view = EmptyView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(matchParent, matchParent)
        return VH(view)
    }

    /**
     * Picks the state of the single info row. No result yet, or a result not yet synced, shows
     * loading. An error takes priority, and a synced, error-free result with no data shows the
     * empty state.
     */
    private fun onBindInfoViewHolder(holder: VH, position: Int, payloads: List<Any>? = null) {
        val listResult = mListResult
        if (listResult == null) {
            onBindLoadingViewHolder(holder, position, payloads)
            return
        }
        if (listResult.isError) {
            onBindErrorViewHolder(holder, position, payloads)
        } else {
            if (listResult.afterSync) {
                onBindEmptyViewHolder(holder, position, payloads)
            } else {
                onBindLoadingViewHolder(holder, position, payloads)
            }
        }
    }

    protected open fun onBindLoadingViewHolder(holder: VH, position: Int, payloads: List<Any>? = null) {
        val emptyView = holder.itemView as? EmptyView
        emptyView?.show(true)
    }

    protected open fun onCreateLoadMoreViewHolder(parent: ViewGroup): VH {
        val loadMoreView = FixHeightLoadMoreView(parent.context)
        val holder = VH(loadMoreView)
        // Retries only after a failed load-more. The flag is cleared and the row rebound first, so
        // the row switches back to the loading look before loadMore runs.
        loadMoreView.onClick {
            val listResult = mListResult ?: return@onClick
            if (listResult.isLoadMoreError) {
                listResult.isLoadMoreError = false
                notifyItemChanged(holder.adapterPosition)
                listResult.loadMore()
            }
        }
        return holder
    }

    protected open fun onBindLoadMoreHolder(holder: VH, position: Int, payloads: List<Any>? = null) {
        val loadMoreView = holder.itemView as? FixHeightLoadMoreView ?: return
        val listResult = mListResult ?: return
        if (listResult.isLoadMoreError) {
            loadMoreView.isClickable = true
            loadMoreView.showError(true, true)
        } else {
            loadMoreView.isClickable = false
            loadMoreView.showLoading(true)
        }
    }

    /**
     * Detaches the callback first so the dropped result can no longer notify this adapter; the
     * refresh then shows the loading info row.
     */
    fun clearData() {
        mListResult?.uiCallback = null
        mListResult = null
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        val listResult = mListResult
        // Example: a null result or empty data gives 1 (the info row); 20 items with hasMore gives
        // 21, the last being the load-more row.
        return if (listResult == null || listResult.data.isEmpty()) {
            1
        } else {
            listResult.data.size + if (listResult.hasMore) 1 else 0
        }
    }

    final override fun getItemViewType(position: Int): Int {
        val listResult = mListResult
        if (listResult == null) {
            return ITEM_TYPE_INFO
        }
        if (listResult.data.isEmpty()) {
            return ITEM_TYPE_INFO
        }
        // Positions at or past data.size exist only when hasMore adds the trailing load-more row.
        if (position < listResult.data.size) {
            return ITEM_TYPE_ITEM_BASE + getContentItemViewType(listResult.data[position], position)
        } else {
            return ITEM_TYPE_LOAD_MORE
        }
    }

    override fun checkForwardLoadMore() {
        val listResult = mListResult ?: return
        if (!listResult.isLoadMoreError) {
            listResult.loadMore()
        }
    }

    /**
     * Left empty: only forward paging triggers loads.
     */
    override fun checkBackwardLoadMore() {

    }

    /**
     * Called after count items were appended, so itemCount already includes them. Example: 20
     * items plus the load-more row, then 10 more with hasMore still true gives itemCount 31. Row
     * 20, the old load-more slot, is changed, and rows 21 to 30 are inserted.
     */
    override fun onLoadMoreSucceed(count: Int) {
        if (itemCount - count <= 0) {
            notifyDataSetChanged()
        } else {
            notifyItemChanged(itemCount - 1 - count)
            notifyItemRangeInserted(itemCount - count, count)
        }
    }

    /**
     * Rebinds the last row, which is the load-more row while hasMore holds, so it shows the error
     * and becomes clickable for retry.
     */
    override fun onLoadMoreFailed(throwable: Throwable) {
        if (itemCount > 0) {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * Destroys the previous result before replacing it; the weak reference keeps the result from
     * holding the adapter alive.
     */
    open fun setListResult(data: ListResult<T>) {
        mListResult?.destroy()
        mListResult = data
        data.uiCallback = WeakReference(this)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when (viewType) {
            ITEM_TYPE_INFO -> {
                onCreateInfoViewHolder(parent)
            }
            ITEM_TYPE_LOAD_MORE -> {
                onCreateLoadMoreViewHolder(parent)
            }
            else -> {
                // Removes the offset so the subclass receives the same type it returned from
                // getContentItemViewType.
                onCreateContentItemViewHolder(parent, viewType - ITEM_TYPE_ITEM_BASE)
            }
        }
    }

    /**
     * Attaching the load-more row requests the next page unless the last attempt failed; after a
     * failure only a tap on the row retries.
     */
    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        val listResult = mListResult ?: return
        if (holder.itemViewType == ITEM_TYPE_LOAD_MORE && !listResult.isLoadMoreError) {
            listResult.loadMore()
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        when (holder.itemViewType) {
            ITEM_TYPE_INFO -> {
                onBindInfoViewHolder(holder, position)
            }
            ITEM_TYPE_LOAD_MORE -> {
                onBindLoadMoreHolder(holder, position)
            }
            else -> {
                onBindContentItemViewHolder(holder, position)
            }
        }
    }

    /**
     * Same dispatch as the two-argument overload, passing payloads through for partial rebinds.
     */
    override fun onBindViewHolder(holder: VH, position: Int, payloads: List<Any>) {
        when (holder.itemViewType) {
            ITEM_TYPE_INFO -> {
                onBindInfoViewHolder(holder, position, payloads)
            }
            ITEM_TYPE_LOAD_MORE -> {
                onBindLoadMoreHolder(holder, position, payloads)
            }
            else -> {
                onBindContentItemViewHolder(holder, position, payloads)
            }
        }
    }

}
