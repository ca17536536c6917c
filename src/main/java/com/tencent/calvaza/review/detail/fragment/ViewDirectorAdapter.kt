/*
 * Adapts RecyclerView to ViewDirector items: subclasses supply an item view and its director, and
 * the final holder methods pair them and route each bind to onRenderDirector.
 */
package com.tencent.calvaza.review.detail.fragment

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ViewDirectorAdapter<T : ViewDirector> : RecyclerView.Adapter<ViewDirectorHolder<T>>() {

    var isDarkMode : Boolean = false
        set(value) {
            // Only a real change triggers refreshAll, which by default rebinds every item.
            if (field != value) {
                field = value
                refreshAll()
            }
        }

    abstract fun onCreateView(parent: ViewGroup, viewType: Int): View

    abstract fun onCreateViewDirector(view: View, viewType: Int): T

    protected abstract fun onRenderDirector(director: T, position: Int)

    protected open fun refreshAll() {
        notifyDataSetChanged()
    }

    final override fun onBindViewHolder(holder: ViewDirectorHolder<T>, position: Int) {
        onRenderDirector(holder.director, position)
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewDirectorHolder<T> {
        // The view is created first, so the director wraps this same view.
        val view = onCreateView(parent, viewType)

        return ViewDirectorHolder(
            view,
            onCreateViewDirector(view, viewType)
        )
    }
}
