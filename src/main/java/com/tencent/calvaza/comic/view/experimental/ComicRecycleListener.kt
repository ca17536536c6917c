/*
 * Releases recycled rows: when the RecyclerView recycles a holder whose item view implements
 * Recyclable, that view's recycle() is called.
 */
package com.tencent.calvaza.comic.view.experimental

import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.ui.base.Recyclable

internal object ComicRecycleListener : RecyclerView.RecyclerListener {
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val itemView = holder.itemView
        if (itemView is Recyclable) {
            (itemView as Recyclable).recycle()
        }
    }
}
