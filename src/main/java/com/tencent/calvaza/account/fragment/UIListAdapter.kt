/*
 * Backs a RecyclerView that lists demo components as expandable rows. Each position maps to one
 * UIListItemData, which an ExpandItemView renders. A tap on a row flips that item's isExpand flag
 * and rebinds only that row. Interpolator picks from the interpolator demo are passed out through
 * onInterpolatorClick.
 */
package com.tencent.calvaza.account.fragment

import android.content.Context
import android.view.ViewGroup
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.ui.recyclerview.VH

class UIListAdapter(private val context: Context) : RecyclerView.Adapter<VH>() {

    /**
     * Item order sets adapter positions.
     */
    private val data = mutableListOf(
        UIListItemData(title = "WRButton", WRButtonDemoView::class.java),
        UIListItemData(title = "BookCoverView", BookCoverDemoView::class.java),
        UIListItemData(title = "WRRatingBar", WRRatingBarDemoView::class.java),
        UIListItemData(title = "InfiniteLoading", InfiniteLoadingDemoView::class.java),
        UIListItemData(title = "SearchBar", SearchBarDemoView::class.java),
        UIListItemData(title = "WRSearchBar", WRSearchBarDemoView::class.java),
        UIListItemData(title = "WRInterpolator", WRInterpolatorDemoView::class.java),
    )

    var onInterpolatorClick: ((Interpolator) -> Unit)? = null

    /**
     * This only updates the flag and asks for a rebind of one row. Expanding or folding happens
     * when render runs again.
     */
    private fun foldOrExpand(pos: Int, expand: Boolean) {
        data[pos].isExpand = expand
        notifyItemChanged(pos)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The cast relies on onCreateViewHolder always creating an ExpandItemView.
        val i = holder.itemView as ExpandItemView
        i.render(data[position], position)
        val expandView = i.expandView
        if (expandView is WRInterpolatorDemoView){
            // Clearing the row listener stops taps on the interpolator demo from folding its row.
            i.setOnClickListener(null)
            // The outer callback is read when the click happens, so it can be assigned after
            // binding.
            expandView.onInterpolatorClick = {
                onInterpolatorClick?.invoke(it)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val item = ExpandItemView(context)
        item.setOnClickListener {
            // The position comes from the view at click time, not from creation, because the
            // holder is reused for other rows.
            val pos = (it as ExpandItemView).pos
            foldOrExpand(pos, !data[pos].isExpand)
        }

        return VH(item)
    }
}
