/*
 * Shows a list of search tags as wrapped, bold, bordered buttons spaced 10dp apart. Each call to
 * render clears the adapter, adds every tag, sets the layout padding based on whether the list is
 * empty, and then calls setup so the tag views are built and bound. Each view reports a tap
 * through onClickTag with its position and tag.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIButton
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.qmuiteam.qmui.widget.QMUIItemViewsAdapter
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.store.domain.SearchTag
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.topPadding

class BookStoreSearchTagLayout(context: Context) : QMUIFloatLayout(context) {
    private lateinit var mAdapter: TagAdapter

    init {
        childHorizontalSpacing = dip(10)
        childVerticalSpacing = dip(10)
        // The adapter gets this layout as its parent view, so the tag views it creates are placed
        // inside this layout.
        mAdapter = TagAdapter(this)
    }

    fun render(tags: List<SearchTag>) {
        mAdapter.clear()
        tags.forEach {
            mAdapter.addItem(it)
        }
        // Padding is applied only when there are tags. An empty list resets all padding to zero,
        // so no blank band is left.
        if (tags.isNotEmpty()) {
            val horizontalPadding = context.dimen(R.dimen.home_tab_horizontal_padding) + context.dip(8)
            this.horizontalPadding = horizontalPadding
            bottomPadding = context.dip(16)
            topPadding = context.dip(8)
        } else {
            setPadding(0, 0, 0, 0)
        }
        // Runs after the items are replaced and the padding is set, so the views are bound to the
        // new list.
        mAdapter.setup()
    }

    /**
     * The listener reads this at click time, so it can be set before or after render. While it is
     * null, taps do nothing.
     */
    var onClickTag: ((Int, SearchTag) -> Unit)? = null

    inner class TagView(context: Context) : QMUIButton(context) {
        init {
            val horizontalPadding = context.dip(14)
            minHeight = context.dip(32)
            setBorderColor(ContextCompat.getColor(context, R.color.border_color))
            setBorderWidth(context.dimen(R.dimen.border_width))
            setRadius(-1)
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            gravity = Gravity.CENTER_VERTICAL
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(13f) }
            val colorResid = R.color.eink_s_normal_text_color
            setTextColor(ContextCompat.getColorStateList(context, colorResid))
            typeface = Typeface.DEFAULT_BOLD
            val bgResId = R.drawable.eink_s_normal_bg_drawable
            background = ContextCompat.getDrawable(context, bgResId)
        }

        fun render(item: SearchTag) {
            text = item.tag
        }
    }

    inner class TagAdapter(parentView: ViewGroup) : QMUIItemViewsAdapter<SearchTag, TagView>(parentView) {
        override fun createView(parentView: ViewGroup): TagView {
            return TagView(parentView.context)
        }

        override fun bind(item: SearchTag, view: TagView, position: Int) {
            view.render(item)
            // The lambda captures the position and item from this bind, so a tap reports the
            // values from the latest binding of this view.
            view.setOnClickListener {
                onClickTag?.invoke(position, item)
            }
        }
    }
}
