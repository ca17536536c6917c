/*
 * Turns a list of FMBookMark into FMBookMarkPickItemView rows and hands each row tap to
 * onItemClickListener together with that row's holder.
 */
package com.tencent.calvaza.fm.fragment

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.fm.model.FMBookMark
import com.tencent.calvaza.fm.view.FMBookMarkPickItemView
import com.tencent.calvaza.ui.AntiTrembleClickListener
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.base.WRRecyclerView

class FMPickBookMarkAdapter : RecyclerView.Adapter<VH>() {

    override fun getItemCount(): Int = fmBookMarks.size

    /**
     * A position outside 0 until fmBookMarks.size throws from the list access.
     */
    fun getItem(position: Int): FMBookMark = fmBookMarks[position]

    var onItemClickListener: WRRecyclerView.OnItemClickListener<VH>? = null

    /**
     * Assigning a new list does not notify the adapter, so callers must call notifyDataSetChanged
     * themselves, as showList does.
     */
    var fmBookMarks: List<FMBookMark> = arrayListOf()

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): VH {
        return VH(FMBookMarkPickItemView(viewGroup.context))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView as FMBookMarkPickItemView
        view.render(getItem(position))

        // The click listener is set again on each bind, so a recycled view reports the holder it
        // is now bound to.
        view.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View): Boolean {
                onItemClickListener?.onItemClick(holder)
                return false
            }
        })
    }


}
