/*
 * Feeds a banner RecyclerView that can wrap around. With two or more items and isCanLoop set, it
 * reports three copies of the data, and each bound position maps back to its real index by modulo.
 * ViewHolderCreator builds the holders, and clicks report the real index to the listener.
 */
package com.tencent.calvaza.ui.loopbanner

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class LoopBannerAdapter<T>(private val creator: ViewHolderCreator): RecyclerView.Adapter<LoopBannerAdapter.Holder<T>>() {
    private var datas: List<T> = emptyList()
    private var onItemClickListener: OnItemClickListener? = null

    var isCanLoop: Boolean = true

    override fun getItemCount(): Int {
        if (this.datas.isEmpty()) {
            return 0
        } else {
            return if (this.datas.size == 1) {
                1
            } else {
                // Example: 4 items with looping give 12 positions, and position 9 binds item 1.
                if (this.isCanLoop) this.datas.size * 3 else this.datas.size
            }
        }
    }

    fun getRealItemCount(): Int {
        return this.datas.size
    }

    /**
     * No change notification is sent here, so the RecyclerView picks up the new list only after a
     * notify call.
     */
    fun setData(datas: List<T>) {
        this.datas = datas
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onBindViewHolder(holder: Holder<T>, position: Int) {
        // Each copy maps back to a real item; empty data reports 0 positions, so binding runs with
        // at least one item.
        val realPosition = position % this.datas.size
        holder.updateUI(this.datas[realPosition], realPosition)
        // The listener is checked at bind time, so setting it later affects only rows bound
        // afterward.
        if (this.onItemClickListener != null) {
            holder.itemView.setOnClickListener(OnPageClickListener(realPosition))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<T> {
        // Unchecked cast: the creator has to return holders for the same T.
        return creator.createHolder(parent, viewType) as Holder<T>
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    inner class OnPageClickListener(var position: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            if (this@LoopBannerAdapter.onItemClickListener != null) {
                this@LoopBannerAdapter.onItemClickListener?.onItemClick(this.position)
            }
        }

    }

    abstract class Holder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun updateUI(data: T, realPosition: Int)
    }

    interface ViewHolderCreator {
        fun createHolder(parent: View, viewType: Int): Holder<*>
    }

}
