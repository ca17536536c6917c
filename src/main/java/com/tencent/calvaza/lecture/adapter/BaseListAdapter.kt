/*
 * Base RecyclerView adapter for lecture lists: subclasses fill data and bind views, while the base
 * supplies the item count, a position lookup that cannot go out of range, a one-time background
 * blink and recycling of item views. A blink is armed by setting mPlayAnimationPos, which comes
 * from ItemBlinkAdapterInf. When the holder at that adapter position is attached, the position is
 * reset to -1. The view, the highlight color, the reader white color and 800 are then passed to
 * p.a.
 */
package com.tencent.calvaza.lecture.adapter

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.view.BaseListItemView
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.recyclerview.ItemBlinkAdapterInf

abstract class BaseListAdapter<T> constructor(context: Context) : RecyclerView.Adapter<BaseListAdapter.ViewHolder>(), ItemBlinkAdapterInf {

    var data: List<T> = emptyList()

    /**
     * 自定义ViewHolder
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface ActionListener : BaseListItemView.ActionListener {
        /**
         * 渲染完View之后的回调
         */
        fun onRenderItem(view: BaseListItemView)
        /**
         * onClick Item
         */
        fun onClickItem(view: BaseListItemView, position: Int)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Returns null for a position outside data instead of throwing, so subclass onBindViewHolder
     * calls skip binding that row.
     */
    protected fun getItem(position: Int): T? {
        return data.getOrNull(position)
    }

    override fun playItemBackgroundBlinkAnimation(position: Int) {
        super.playItemBackgroundBlinkAnimation(position)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        callOnViewAttachedToWindow(holder)
    }

    override fun callOnViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // -1 means no blink is pending. Clearing it before the colors are applied makes the blink
        // fire once, so a later re-attach at the same position does not repeat it.
        if (mPlayAnimationPos > -1 && holder.adapterPosition == mPlayAnimationPos) {
            mPlayAnimationPos = -1
            val view = holder.itemView
            val playHiglightBgColor = ContextCompat.getColor(
                    view.context,
                    R.color.follow_new_item_bg_color
            )
            val toWhiteHexColor = ContextCompat.getColor(
                    view.context,
                    com.tencent.calvaza.ui.R.color.config_color_reader_white_23
            )
            p.a(view, playHiglightBgColor, toWhiteHexColor, 800)
        }
    }

    override var mPlayAnimationPos: Int = -1

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        val view = holder.itemView
        // Only item views that implement Recyclable get recycle() when RecyclerView recycles their
        // holder.
        if (view is Recyclable) {
            (view as Recyclable).recycle()
        }
    }
}
