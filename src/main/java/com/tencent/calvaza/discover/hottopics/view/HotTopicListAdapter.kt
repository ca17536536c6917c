/*
 * Turns a list of Topics into rows, and each row uses only the first TopicItem of its entry.
 * getItemViewType picks a header when that item passes isHotTopicValid. onCreateViewHolder builds
 * the matching view and onBindViewHolder renders it. Valid normal rows also log exposure and
 * clicks, and they forward clicks to the callback set through setOnTopicClick.
 */
package com.tencent.calvaza.discover.hottopics.view

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.exposure.simpleExposure
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.qbar.R
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.hottopicservice.domain.TopicItem
import com.tencent.calvaza.hottopicservice.domain.Topics
import com.tencent.calvaza.hottopicservice.domain.isHotTopicValid
import com.tencent.calvaza.hottopicservice.domain.isTopicValid
import com.tencent.calvaza.ui.recyclerview.VH
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class HotTopicListAdapter(context: Context) : RecyclerView.Adapter<VH>() {

    /**
     * The click handler reads this field when the click happens, so a callback set after binding
     * still applies. If it is null, a click only writes the click log.
     */
    private var onTopicClick: ((TopicItem) -> Unit)? = null

    /** Called with the row's first item when a valid topic row is clicked. */
    fun setOnTopicClick(action: ((TopicItem) -> Unit)?) {
        onTopicClick = action
    }

    private var mData: List<Topics>? = null

    override fun getItemCount(): Int = mData?.size ?: 0

    /**
     * Any null along this chain falls back to TYPE_NORMAL, for example a position past the end or
     * an entry with no items.
     */
    override fun getItemViewType(position: Int): Int {
        val isHotTopicValid = mData?.getOrNull(position)?.items?.firstOrNull()?.isHotTopicValid()
        val p = isHotTopicValid ?: false
        return if (p) TYPE_HEADER else TYPE_NORMAL
    }

    /**
     * Setting this replaces the whole list and redraws every row through notifyDataSetChanged,
     * with no per-item diff.
     */
    var data: List<Topics>?
        get() = mData
        set(data) {
            this.mData = data
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // getItemViewType fixed the view type when the holder was created, so each cast below
        // matches the view that onCreateViewHolder built for that type.
        if (holder.itemViewType == TYPE_HEADER) {
            val item = (holder.itemView as TopTopicHeaderView)
            item.render(mData?.getOrNull(position)?.items?.firstOrNull()?.hotTopicInfo)
        } else {
            val topicItem = mData?.getOrNull(position)?.items?.firstOrNull()
            if (topicItem.isTopicValid()) {
                val itemView = holder.itemView as TopicItemView
                // The exposure is keyed by the review id, so each article's exposure is tracked
                // under its own key.
                itemView.simpleExposure(key = topicItem?.baseInfo?.reviewId) {
                    BusLog.MPArticleList.Daily_News.exposure("article_id:${topicItem?.baseInfo?.reviewId},index:$position")
                }
                itemView.render(topicItem)
                itemView.onClick {
                    onTopicClick?.invoke(topicItem!!)
                    BusLog.MPArticleList.Daily_News.click("article_id:${topicItem?.baseInfo?.reviewId},index:$position")
                }
                // The last row gets a zero-height divider. With 5 rows, position 4 draws no
                // divider and positions 0 to 3 draw the standard one.
                itemView.onlyShowBottomDivider(
                    itemView.paddingLeft,
                    itemView.paddingRight,
                    if (position == itemCount - 1) 0 else itemView.context.dimen(R.dimen.list_divider_height),
                    ContextCompat.getColor(itemView.context, R.color.divider)
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (viewType == TYPE_HEADER) {
            VH(TopTopicHeaderView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            })
        } else {
            VH(TopicItemView(parent.context).apply {
                minHeight = context.dimen(com.tencent.calvaza.eink.R.dimen.topic_item_height)
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            })
        }

    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_NORMAL = 1
    }
}
