/*
 * Pairs an item view with its ViewDirector, and adds RecyclerView helpers to release directors and
 * set the item animator.
 */
package com.tencent.calvaza.review.detail.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewDirectorHolder<T : ViewDirector>(
    itemView: View,
    val director: T
) : RecyclerView.ViewHolder(itemView)

private const val TAG = "ViewDirectorHolder"

fun RecyclerView.recycleAllDirectors() {
    // Covers only item views currently attached as children; holders of other types are skipped.
    return (0 until childCount).forEach {
        getChildAt(it)?.let { child ->
            getChildViewHolder(child)
        }?.takeIf { holder ->
            holder is ViewDirectorHolder<*>
        }?.apply {
            (this as? ViewDirectorHolder<*>)?.director?.release()
        }
    }
}

/**
 *  移除差分动画
 */
fun RecyclerView.setNoChangeAnim() {
    itemAnimator = NoChangeAnimItemAnimator()
}
