/*
 * Adapter for the demo list: each entry in data becomes an ExpandItemView that switches between
 * folded and expanded when tapped. A tap flips isExpand on the shared item data and requests a
 * rebind of that position. onBindViewHolder then redraws the row and passes interpolator choices
 * from WRInterpolatorDemoView out to onInterpolatorClick.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.view.ViewGroup
import android.view.animation.Interpolator

import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.ui.recyclerview.VH

class UIListAdapter(private val context: Context) : RecyclerView.Adapter<VH>() {

    private val data = listOf(
            UIListItemData("WRButton", WRButtonDemoView::class.java),
            UIListItemData("BookCoverView", BookCoverDemoView::class.java),
            UIListItemData("WRRatingBar", WRRatingBarDemoView::class.java),
            UIListItemData("InfiniteLoading", InfiniteLoadingDemoView::class.java),
            UIListItemData("SearchBar", SearchBarDemoView::class.java),
            UIListItemData("WRSearchBar", WRSearchBarDemoView::class.java),
            UIListItemData("WRInterpolator", WRInterpolatorDemoView::class.java)
    )

    private fun foldOrExpand(pos: Int, shouldExpend: Boolean) {
        data[pos].isExpand = shouldExpend
        notifyItemChanged(pos)
    }


    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: VH, pos: Int) {
        (holder.itemView as ExpandItemView).run {
            render(data[pos], pos)
            expandView?.let {
                when(it){
                    is WRInterpolatorDemoView -> {
                        // Clears the row's fold/expand tap listener while this demo is shown.
                        setOnClickListener(null)
                        // onInterpolatorClick is read when a choice is made, not at bind time, so
                        // it may be assigned after binding.
                        it.onInterpolatorClick = {interpolator ->
                            onInterpolatorClick?.invoke(interpolator)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): VH {
        return VH(ExpandItemView(context).apply {
            setOnClickListener {
                it as ExpandItemView
                // The position is read from the view at click time, because render() updates it on
                // every bind.
                val pos = it.pos
                foldOrExpand(pos, !data[pos].isExpand)
            }
        })
    }

    var onInterpolatorClick:((interpolator: Interpolator) -> Unit)? = null
}
