/*
 * Supplies a RecyclerView with StoryFeed rows kept free of duplicates, with room for one header
 * row in front when hasHeader is true. Positions move up by one past the header, and getItem,
 * getItemViewType and onViewAttachedToWindow all apply that shift before indexing mData. Attaching
 * a row hands its review to ReviewWebContentLoader to prepare.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.model.StoryFeed
import com.tencent.calvaza.module.webContent.ReviewWebContentLoader
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.kotlin.onClick

class StoryFeedListAdapter(private val mLayoutManager: AverageLayoutManager) : RecyclerView.Adapter<VH>() {

    private var mData: MutableList<StoryFeed> = mutableListOf()

    private var ITEM_TYPE_HEADER = 0
    private val ITEM_TYPE_NORMAL = 1

    private var hasHeader = false

    var onItemClick: (StoryFeed) -> Unit = { _ -> }
    /**
     * The default is true when rows exist and fewer than displayTotalItemCount rows remain past
     * the last visible one. With 30 rows, last visible position 25 and a count of 10, 30 - 25 = 5
     * < 10 gives true. Callers can replace the lambda.
     */
    var shouldShowLoading: () -> Boolean = {
        itemCount > 0 && (itemCount - mLayoutManager.findLastVisibleItemPosition() < mLayoutManager.displayTotalItemCount.invoke())
    }

    /**
     * Skips items already present by equality, including repeats inside data itself, then redraws
     * the whole list rather than notifying an inserted range.
     */
    fun addMoreData(data: List<StoryFeed>) {
        data.forEach {
            if (!mData.contains(it)) {
                mData.add(it)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Null for the header slot and for indices at or past the end of mData. With a header,
     * position 3 reads mData[2].
     */
    fun getItem(position: Int): StoryFeed? {
        val index = when {
            hasHeader -> {
                if (position == 0) {
                    return null
                }
                position - 1
            }
            else -> position
        }
        if (index < mData.size) {
            return mData[index]
        }
        return null
    }

    /**
     * An empty list gives zero rows even with hasHeader set, so a header never shows on its own.
     */
    override fun getItemCount(): Int {
        return if (mData.isEmpty()) 0 else mData.size + if (hasHeader) 1 else 0
    }

    /**
     * Positions past the data give -1, which onCreateViewHolder turns into a blank view one pixel
     * high.
     */
    override fun getItemViewType(position: Int): Int {
        val index = when {
            hasHeader -> {
                if (position == 0) {
                    return ITEM_TYPE_HEADER
                }
                position - 1
            }
            else -> position
        }
        return when {
            index < mData.size -> ITEM_TYPE_NORMAL
            index == mData.size -> -1
            else -> -1
        }
    }

    val lastItem: StoryFeed?
        get() = mData.lastOrNull()

    val lastVisableItem: StoryFeed?
        get() = mData.lastOrNull()


    /**
     * Uses the same dedup as addMoreData after clearing, so only the first of repeated entries is
     * kept.
     */
    fun setData(data: List<StoryFeed>) {
        mData.clear()
        data.forEach {
            if (!mData.contains(it)) {
                mData.add(it)
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val holderView = holder.itemView
        if (holderView is StoryFeedListItemView) {
            // Only the normal view type builds a StoryFeedListItemView, so this position maps to a
            // data row.
            val storyFeed = getItem(position)!!
            holderView.render(storyFeed)
            // The listener is set again on every bind so that a recycled view clicks through to
            // the feed it now shows.
            holderView.onClick { onItemClick(storyFeed) }
            holderView.onlyShowBottomDivider(holderView.paddingLeft, holderView.paddingRight,
                    h.a(holderView.context, com.tencent.calvaza.aidl.R.dimen.list_divider_height),
                    ContextCompat.getColor(holderView.context, com.tencent.calvaza.aidl.R.color.divider))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView: View =
                when (viewType) {
                    ITEM_TYPE_HEADER -> {
                        TextView(parent.context).apply {
                            layoutParams = RecyclerView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    h.a(context, R.dimen.storyfeed_list_header_height)
                            )
                        }
                    }
                    ITEM_TYPE_NORMAL -> {
                        StoryFeedListItemView(parent.context)
                    }
                    else -> {
                        View(parent.context).apply {
                            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                        }
                    }
                }
        return VH(itemView)
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // Header and past-the-end positions yield null, so nothing is prepared for them.
        val item= getItem(holder.adapterPosition)
        item?.review?.let { ReviewWebContentLoader.getInstance().prepare(it) }
    }
}
