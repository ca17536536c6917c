/*
 * An adapter for SelectableItemView rows that checks the row whose pair's first value equals the
 * selected vid. It reports clicks with the row, its position and its item.
 */
package com.tencent.calvaza.tts.view

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class SelectableRecyclerAdapter(context: Context, val imageFetcher: ImageFetcher) : SingleTypeRecycleAdapter<Pair<String, LectureVidRank>>(context) {
    var onItemClickListener: ((item: SelectableItemView, position: Int, any: Pair<String, LectureVidRank>?) -> Unit)? = null

    override fun getView(): ItemView<Pair<String, LectureVidRank>> =
            SelectableItemView(context, imageFetcher).also {
                it.layoutParams = RecyclerView.LayoutParams(-1, h.a(it.context, R.dimen.dialog_list_item_height))
            }

    private var curUserVid = ""
    /**
     * This applies only to rows bound later; it doesn't refresh rows already shown.
     */
    fun setSelectUserVid(userVid: String) {
        curUserVid = userVid
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as? SelectableItemView)?.apply {
            // getItem returns null past the end of the list, so such a row is not selected.
            setSelect(getItem(position)?.first == curUserVid)
        }
        super.onBindViewHolder(holder, position)
        // The listener is set on each bind, so it gets the position this row was last bound to.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(it as SelectableItemView, position, getItem(position))
        }
    }

}
