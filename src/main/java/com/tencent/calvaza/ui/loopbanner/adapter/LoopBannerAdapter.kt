/*
 * Feeds a RecyclerView banner whose pages repeat. With looping on and two or more items, it
 * reports three copies of the data and maps each adapter position back to a data index with a
 * modulo. The supplied creator makes the holders. Each holder gets that real index in updateUI,
 * and a click reports the same index to the listener.
 */
package com.tencent.calvaza.ui.loopbanner.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class LoopBannerAdapter<T>(private val creator: ViewHolderCreator) : RecyclerView.Adapter<LoopBannerAdapter.Holder<T>>() {
    private var datas: List<T> = emptyList()
    private var onItemClickListener: OnItemClickListener? = null
    var isCanLoop = true

    val realItemCount: Int
        get() = datas.size

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    interface ViewHolderCreator {
        fun createHolder(itemView: View, viewType: Int): Holder<*>
    }


    abstract class Holder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * 绑定到视图模型
         */
        abstract fun updateUI(data: T, position: Int)
    }


    inner class OnPageClickListener(var position: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(position)
            }
        }
    }

    fun setData(datas: List<T>) {
        this.datas = datas
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<T> {
        return creator.createHolder(parent, viewType) as Holder<T>
    }

    override fun onBindViewHolder(holder: Holder<T>, position: Int) {
        // For example, with 4 items and looping on, positions 0 to 11 map to 0 to 3, so position 9
        // binds item 1.
        val realPosition = position % datas.size
        val data = datas[realPosition]
        holder.updateUI(data, realPosition)
        // Pages get a click handler only if a listener was set before they were bound.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(OnPageClickListener(realPosition))
        }
    }


    override fun getItemCount(): Int {
        // Empty data gives 0 and a single item gives 1 with no copies. Otherwise 4 items give 12
        // when isCanLoop is true and 4 when it is false.
        return if (datas.isEmpty()) 0 else if (datas.size == 1) 1 else if (isCanLoop) datas.size * 3 else datas.size
    }
}
