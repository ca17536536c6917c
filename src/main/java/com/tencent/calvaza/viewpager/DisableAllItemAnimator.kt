/*
 * RecyclerView item animator that turns off change animations and ends add, move and remove
 * animations at once, so items appear directly in their final state.
 */
package com.tencent.calvaza.viewpager

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class DisableAllItemAnimator: DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        // Reporting the add as finished immediately hands the holder back to RecyclerView;
        // returning false tells it that runPendingAnimations need not be called.
        dispatchAddFinished(holder)
        return false
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        dispatchMoveFinished(holder)
        return false
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        dispatchRemoveFinished(holder)
        return false
    }
}
