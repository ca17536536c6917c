/*
 * Abstract base for the bookshelf grid cells, which are recyclable relative layouts whose
 * subclasses build their children in initView and fill them in render. The base class dims
 * disabled cells, and its companion offers a null-tolerant visibility helper.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.ui.base.Recyclable

abstract class ShelfItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), Recyclable {

    abstract fun initView(context: Context)

    abstract fun render(
            shelfBook: ShelfBook?,
            mode: ShelfGridAdapter.RenderMode,
            state: Int)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A disabled cell is drawn at half opacity, so it stays in place but reads as inactive.
        alpha = if (enabled) 1f else 0.5f
    }

    companion object {
        const val SHELF_ITEM_STATE_CHECKED = 1
        const val SHELF_ITEM_STATE_SEARCHED = 2

        fun showView(view: View?, toShow: Boolean) {
            if (view == null) {
                return
            }
            if (toShow) {
                view.visibility = View.VISIBLE
            } else if (view.visibility == View.VISIBLE) {
                view.visibility = View.INVISIBLE
            }
        }
    }
}
