/*
 * Flashes one adapter item's background once: playItemBackgroundBlinkAnimation stores a position,
 * and when a holder at that position attaches, callOnViewAttachedToWindow clears the mark and runs
 * the animation. That method must be called from the attach callback for anything to happen.
 */
package com.tencent.calvaza.ui.recyclerview

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.ui.R

interface ItemBlinkAdapterInf {

    var mPlayAnimationPos: Int

    fun callOnViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (mPlayAnimationPos > -1) {
            if (holder.adapterPosition == mPlayAnimationPos) {
                // Reset to -1 before animating, so reattaching the same position does not blink
                // again.
                mPlayAnimationPos = -1
                QMUIViewHelper.playViewBackgroundAnimation(
                        holder.itemView,
                        ContextCompat.getColor(holder.itemView.context, R.color.follow_new_item_bg_color),
                        ContextCompat.getColor(holder.itemView.context, R.color.config_color_white),
                        800)
            }
        }
    }

    fun playItemBackgroundBlinkAnimation(pos: Int) {
        mPlayAnimationPos = pos
    }

}
