/*
 * A base adapter with one view type: getView creates each row, and binding calls its render with
 * the item at that position.
 */
package com.tencent.calvaza.tts.view

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class SingleTypeRecycleAdapter<D>( val context: Context) : RecyclerView.Adapter<ViewHolder>() {
    private var data: List<D> = ArrayList()
    /**
     * This returns null for an out-of-range position, unlike the indexing in onBindViewHolder.
     */
    fun getItem(position: Int) = data.getOrNull(position)


    abstract fun getView(): ItemView<D>

    override fun getItemCount(): Int = data.size

    /**
     * This replaces the list without notifying RecyclerView, so callers must send the
     * notification.
     */
    fun setData(data: List<D>) {
        this.data = data
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as ItemView<D>).render(data[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(getView())

}
