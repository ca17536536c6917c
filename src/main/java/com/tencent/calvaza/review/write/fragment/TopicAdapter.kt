/*
 * Shows topic suggestions in a list as plain text rows, with an optional "create topic" row placed
 * first while a keyword is set. setData stores the topic list and keyword and triggers a redraw;
 * each position is then mapped to a row type and a topic through getActionsNumberBeforeList, which
 * shifts every list index by one when the action row is present. Normal rows draw the keyword
 * match in a distinct style, and the action row is drawn in blue.
 */
package com.tencent.calvaza.review.write.fragment

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.topic.model.TopicList
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIUtil

class TopicAdapter : BaseAdapter() {

    /**
     * Keyword the current list belongs to; null or empty hides the action row and turns off match
     * highlighting.
     */
    private var mKeyword: String? = null
    private var mTopicList: TopicList? = null

    fun setData(topicList: TopicList?, keyword: String?) {
        mTopicList = topicList
        mKeyword = keyword

        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // Topics plus the action row, e.g. keyword "a" with 5 topics gives 6 rows; with no list
        // the count is 0 or 1.
        return (mTopicList?.topics?.size ?: 0) + getActionsNumberBeforeList()
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < getActionsNumberBeforeList()) {
            TYPE_CREATE_TOPIC
        } else TYPE_NORMAL
    }

    override fun getViewTypeCount(): Int {
        // Must be greater than the largest type value used (2), since ListView uses the type as an
        // index for recycling views.
        return TYPE_COUNT
    }

    // A "create topic" row sits above the list while a keyword is entered
    private fun getActionsNumberBeforeList(): Int {
        return if (mKeyword.isNullOrEmpty()) 0 else 1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        if (cv == null) {
            val context = parent.context
            cv = createView(context)
        }
        // Every view comes from createView, so both row types share the TextView class and only
        // the rendering differs.
        val itemView = cv!!
        if (itemView is TextView) {
            if (getItemViewType(position) == TYPE_CREATE_TOPIC) {
                renderActionItemView(itemView)
            } else {
                renderItemView(itemView, getItem(position))
            }
        }

        return itemView
    }

    private fun renderActionItemView(actionItemView: TextView) {
        mKeyword?.let {
            actionItemView.text = "创建话题 $it"
        }
        // Colour is set on every bind because recycled views keep whatever was drawn on them last.
        actionItemView.setTextColor(
            ContextCompat.getColor(actionItemView.context, com.tencent.calvaza.ui.R.color.config_color_blue)
        )
    }

    private fun renderItemView(itemView: TextView, topic: String?) {
        // Resets the gray colour for the same recycling reason as the action row.
        itemView.setTextColor(
            ContextCompat.getColor(itemView.context, com.tencent.calvaza.aidl.R.color.config_color_gray_1)
        )

        if (mKeyword == null) {
            itemView.text = topic
        }

        mKeyword?.let { mk ->
            val pos = topic?.indexOf(mk) ?: 0
            itemView.text = if (pos >= 0) {
                val end = pos + mk.length
                WRUIUtil.highLightMatched(itemView.context, topic, pos, end)
            } else topic
        }
    }

    override fun getItem(position: Int): String? {
        // Subtracts the action row, so position 0 with a keyword maps to index -1 and getOrNull
        // returns null instead of throwing.
        return mTopicList?.topics?.getOrNull(position - getActionsNumberBeforeList())
    }

    private fun createView(context: Context): TextView {
        val res = context.resources
        return TextView(context).apply {
            setBackgroundResource(R.drawable.list_item_bg)
            setTextColor(
                ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.config_color_gray_1)
            )
            // Size in scaled pixels, so it follows the user's font-size setting.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setPadding(
                res.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal),
                UIUtil.dpToPx(14),
                res.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal),
                UIUtil.dpToPx(14)
            )
        }
    }

    companion object {
        const val TYPE_CREATE_TOPIC = 2

        const val TYPE_NORMAL = 1
        const val TYPE_COUNT = 3
    }
}
