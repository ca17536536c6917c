/*
 * Float-layout form of the category menu, where each menu string becomes a centered text item
 * whose color follows its selected state. ItemAdapter creates and binds the items. render clears
 * the adapter, adds every string and then calls setup once. setSelectedIndex marks one child
 * selected by its position.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.qmuiteam.qmui.widget.f_2
import com.tencent.calvaza.ui.R

class CategoryBookListMenuView(context: Context) : ICategoryBookListMenuView, QMUIFloatLayout(context) {
    private val mItemAdapter = ItemAdapter(this)

    override fun render(menus: List<String>) {
        // Clearing first keeps the items of an earlier render from staying in front of the new
        // ones.
        mItemAdapter.clear()
        menus.forEach {
            mItemAdapter.addItem(it)
        }
        mItemAdapter.setup()
    }

    override fun setListener(onItemClickListener: ICategoryBookListMenuView.OnItemClickListener) {
        mItemAdapter.mOnItemClickListener = onItemClickListener
    }

    override fun setSelectedIndex(index: Int) {
        (0 until childCount).forEach {
            val child = getChildAt(it)
            // Every other child is deselected, and an index outside 0 until childCount leaves none
            // selected.
            child.isSelected = index == it
        }
    }

    private class ItemAdapter(parentView: ViewGroup): f_2<String, TextView>(parentView) {
        /**
         * A quarter of the value e_2.e returns for the parent's context, one share per SPAN_COUNT.
         */
        private val mItemMinWidth =  e_2.e(parentView.context) / SPAN_COUNT
        /**
         * Read at click time, so a listener set after render still receives clicks.
         */
        internal var mOnItemClickListener: ICategoryBookListMenuView.OnItemClickListener? = null

        override fun bind(item: String, view: TextView, position: Int) {
            view.text = item
            view.setOnClickListener {
                // position is the value fixed when this item was bound.
                mOnItemClickListener?.onItemClick(position)
            }
        }

        override fun createView(parentView: ViewGroup): TextView {
            return QMUIAlphaTextView(parentView.context).apply {
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                // A selected item uses config_color_blue, and the empty state set matches every
                // other item with config_color_gray_5. The order matters because the first
                // matching set wins.
                setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                        intArrayOf(androidx.core.content.a.a(parentView.context, R.color.config_color_blue),
                                androidx.core.content.a.a(parentView.context, R.color.config_color_gray_5))))
                val padding = e_2.a(6)
                setPadding(0, padding, 0, padding)
                minWidth = mItemMinWidth
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        companion object {
            private const val SPAN_COUNT = 4
        }
    }
}
