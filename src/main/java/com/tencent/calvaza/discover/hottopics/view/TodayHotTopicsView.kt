/*
 * Shows a titled section of hot topic rows: a fixed title with a bottom divider, above a
 * HotTopicsRecyclerView backed by the inner SimpleAdapter. render hides the section for an empty
 * list. Otherwise it hands the items to the adapter, shows the section and logs a title exposure.
 * Clicking a valid row passes its hotTopicInfo to onTopicClick and logs the click.
 * todayHotTopicsView builds this section inside an Anko layout.
 */
package com.tencent.calvaza.discover.hottopics.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.exposure.simpleExposure
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.qbar.R
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.hottopicservice.domain.HotTopicInfo
import com.tencent.calvaza.hottopicservice.domain.TopicItem
import com.tencent.calvaza.hottopicservice.domain.isHotTopicValid
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.typeface.emojitextview.SiYuanSongTiHeavyEmojiTextView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.integer
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

class TodayHotTopicsView(context: Context) : _QMUILinearLayout(context) {

    /**
     * Receives the clicked item's hotTopicInfo, not the TopicItem itself. If it is null, a click
     * only writes the click log.
     */
    var onTopicClick: ((HotTopicInfo) -> Unit)? = null

    private val titleView: TextView
    private val adapter: SimpleAdapter
    private val recyclerView: RecyclerView

    init {
        orientation = VERTICAL
        titleView = SiYuanSongTiHeavyEmojiTextView(context).apply {
            text = "今日热闻"
            FontSizeManager.run {
                fontAdaptive {
                    // The title size comes from an integer resource, converted by toFontSize
                    // inside the fontAdaptive block.
                    setTextSize(FontSizeManager.toFontSize(context.integer(com.tencent.calvaza.eink.R.integer.mp_section_title_text_size).toFloat()))
                }
            }

            gravity = Gravity.CENTER_VERTICAL
            onlyShowBottomDivider(
                0,
                0,
                context.dimen(R.dimen.list_divider_height),
                ContextCompat.getColor(context, R.color.divider)
            )
            // Inside apply, addView resolves to the enclosing layout because a TextView has no
            // addView. So the title becomes the first child and sits above the list.
            addView(this)
            layoutParams = LinearLayout.LayoutParams(
                matchParent,
                context.dimen(com.tencent.calvaza.eink.R.dimen.section_title_height)
            ).apply {
                // Uses the same margin as the list below, so the title and the rows share their
                // left and right edges.
                horizontalMargin = context.dimen(R.dimen.home_tab_horizontal_padding)
            }
        }

        adapter = SimpleAdapter()
        recyclerView = HotTopicsRecyclerView(context).apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                horizontalMargin = context.dimen(R.dimen.home_tab_horizontal_padding)
            }
        }
        addView(recyclerView)
        // The adapter starts with no data, so the list shows no rows until render supplies items.
        recyclerView.adapter = adapter
    }

    fun render(data: List<TopicItem>) {
        // An empty list hides the section without touching the adapter and without logging an
        // exposure.
        if (data.isEmpty()) {
            visibility = View.GONE
        } else {
            adapter.setData(data)
            visibility = View.VISIBLE
            // The key is a constant, so exposure is tracked for the section as a whole rather than
            // per item.
            titleView.simpleExposure(key = "daily_news") {
                BusLog.HomeDiscover.exposure_daily_news.report()
            }
        }
    }

    /**
     * Declared as an inner class so each click reads the outer onTopicClick at the moment of the
     * click.
     */
    inner class SimpleAdapter : RecyclerView.Adapter<VH>() {

        private var data: List<TopicItem>? = null

        override fun getItemCount(): Int = data?.size ?: 0

        fun setData(data: List<TopicItem>) {
            this.data = data
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return VH(TopicItemView(parent.context).apply {
                minHeight = context.dimen(com.tencent.calvaza.eink.R.dimen.topic_item_height)
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            })
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val topicItem = data?.getOrNull(position)
            // Only items that pass isHotTopicValid are rendered, wired for clicks and given a
            // divider.
            if (topicItem.isHotTopicValid()) {
                val itemView = holder.itemView as TopicItemView
                itemView.render(topicItem!!)
                itemView.onClick {
                    onTopicClick?.invoke(topicItem.hotTopicInfo!!)
                    BusLog.HomeDiscover.click_daily_news.reportContext("topic_id:${topicItem.hotTopicInfo?.topicId}&position:$position")
                }
                // The last row gets a zero divider height, and earlier rows use
                // list_divider_height.
                itemView.onlyShowBottomDivider(
                    itemView.paddingLeft,
                    itemView.paddingRight,
                    if (position == itemCount - 1) 0 else itemView.context.dimen(R.dimen.list_divider_height),
                    ContextCompat.getColor(itemView.context, R.color.divider)
                )
            }
        }
    }

}

inline fun ViewManager.todayHotTopicsView(init: TodayHotTopicsView.() -> Unit): TodayHotTopicsView {
    // Theme 0 applies no extra theme. Anko runs init on the new view and adds the view to this
    // ViewManager.
    return ankoView({ TodayHotTopicsView(it) }, 0, init)
}
