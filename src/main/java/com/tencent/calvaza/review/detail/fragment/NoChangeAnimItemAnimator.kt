/*
 * A DefaultItemAnimator with change animations turned off that reuses view holders on any update.
 * It shows added rows at full opacity unless a move animation started within the previous 10 ms.
 */
package com.tencent.calvaza.review.detail.fragment

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class NoChangeAnimItemAnimator : DefaultItemAnimator() {

    private var mLastMoveAnimTime : Long = 0

    init {
        supportsChangeAnimations = false
    }

    /**
     * Returning true keeps the same holder for updated items, whatever the payloads.
     */
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder, payloads: List<Any>): Boolean {
        return true
    }

    override fun animateMove(holder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        mLastMoveAnimTime = System.nanoTime()
        return super.animateMove(holder, fromX, fromY, toX, toY)
    }

    /**
     * The stored time of the last animateMove is compared with now; outside that window alpha is
     * reset to 1 so the row appears at once.
     */
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        val animAdd = super.animateAdd(holder)
        //10ms
        if (System.nanoTime() - mLastMoveAnimTime > 10000000){
            holder.itemView.alpha = 1f
        }
        return animAdd
    }

}
