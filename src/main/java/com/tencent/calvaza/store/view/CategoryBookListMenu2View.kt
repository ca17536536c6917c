/*
 * Tab-strip form of the category menu. render rebuilds one tab per menu string, tapping a tab
 * reports its position to the listener, and setSelectedIndex selects a tab by index.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.qmuiteam.qmui.widget.tab.QMUITabView

class CategoryBookListMenu2View(context: Context) : QMUITabSegment(context), ICategoryBookListMenuView {
    private var mOnItemClickListener: ICategoryBookListMenuView.OnItemClickListener? = null

    override fun render(menus: List<String>) {
        // Drops the tabs from any earlier render so the menus are not appended twice.
        reset()

        tabBuilder().run {
            menus.forEach {
                a(it)
                addTab(a(context))
            }

        }
        // More than five menus use mode 0 with side padding of 14 passed through e_2.a; five or
        // fewer use mode 1 with no padding.
        if (menus.size > 5) {
            setMode(0)
            val padding = e_2.a(context, 14)
            setPadding(padding, 0, padding, 0)
        } else {
            setMode(1)
            setPadding(0, 0, 0, 0)
        }
        notifyDataChanged()
    }

    override fun setListener(onItemClickListener: ICategoryBookListMenuView.OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    override fun setSelectedIndex(index: Int) {
        selectTab(index)
    }

    init {
        setOnTabClickListener(object : QMUIBasicTabSegment.c_2 {
            override fun onTabClick(view: QMUITabView?, position: Int): Boolean {
                // Clicks that arrive before setListener has been called are dropped.
                mOnItemClickListener?.onItemClick(position)
                return false
            }
        })
    }
}
