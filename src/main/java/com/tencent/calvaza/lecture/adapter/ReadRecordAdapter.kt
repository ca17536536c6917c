/*
 * Shows a list of ReadRecordIntegration items in a RecyclerView, each drawn by a
 * ReadRecordItemView rendered with the shared ImageFetcher. The adapter keeps its own copy of the
 * list, which setData replaces and removeItem shortens. It turns taps and long presses into the
 * optional onItemClick and onItemLongClick callbacks, using the RecyclerView it was attached to.
 */
package com.tencent.calvaza.lecture.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.lecture.model.ReadRecordIntegration
import com.tencent.calvaza.lecture.view.ReadRecordItemView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class ReadRecordAdapter(private val mContext: Context, private val mImageFetcher: ImageFetcher) : RecyclerView.Adapter<VH>() {
    private val readRecordIntegrations = mutableListOf<ReadRecordIntegration>()
    /**
     * Set in onAttachedToRecyclerView. The click listeners need it to map a clicked view back to
     * its adapter position, and they ignore clicks while it is null.
     */
    private var recyclerView: RecyclerView? = null
    var onItemClick: ((readRecordIntegration: ReadRecordIntegration, position: Int) -> Unit)? = null
    var onItemLongClick: ((readRecordIntegration: ReadRecordIntegration, position: Int) -> Boolean)? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Copies the given elements, so later changes to the caller's list don't show here until
     * setData is called again, and every row is rebound.
     */
    fun setData(list: List<ReadRecordIntegration>) {
        readRecordIntegrations.clear()
        readRecordIntegrations.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns false and changes nothing for a position outside 0 until size. For example, with 3
     * items removeItem(3) is false, while removeItem(2) removes the last row with its removal
     * animation.
     */
    fun removeItem(position: Int): Boolean {
        if (position >= 0 && position < readRecordIntegrations.size) {
            readRecordIntegrations.removeAt(position)
                notifyItemRemoved(position)
            return true
        } else {
            return false
        }
    }


    override fun getItemCount(): Int {
        return readRecordIntegrations.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        var itemView = ReadRecordItemView(mContext)
        itemView.setOnClickListener {view ->
            val recyclerView = recyclerView?:return@setOnClickListener
            // getChildAdapterPosition gives a negative value (NO_POSITION) when the view's
            // position is not known, for example while the list is being updated, and such clicks
            // are dropped below.
            val position = recyclerView.getChildAdapterPosition(view)
            val itemCount = itemCount

            if (position < 0) return@setOnClickListener

            // Guards against a position that is no longer inside the list.
            if (itemCount > position)
              onItemClick?.invoke(getItem(position),position)

        }
        itemView.setOnLongClickListener {view ->
            val recyclerView = recyclerView?:return@setOnLongClickListener false
            val position = recyclerView.getChildAdapterPosition(view)
            val itemCount = itemCount

            if (position >= 0 && itemCount > position)
              // With no long-click handler the press is not consumed, because the result is false.
              onItemLongClick?.invoke(getItem(position),position)?:false
            else false
        }

        return VH(itemView)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        (holder.itemView as ReadRecordItemView).render(getItem(position),mImageFetcher)
    }

    fun getItem(position: Int) : ReadRecordIntegration{
        return this.readRecordIntegrations[position]
    }



}
