/*
 * A ViewHolder whose item view, unless it already has a click listener, forwards clicks to
 * itemClickAction, which may be set later.
 */
package com.tencent.calvaza.ui.recyclerview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var itemClickAction: ((VH) -> Unit)? = null
    var isLoadMoreFailed: Boolean = false
    init {
        if (!itemView.hasOnClickListeners()) {
            itemView.setOnClickListener { itemClickAction?.invoke(this) }
        }
    }
}
