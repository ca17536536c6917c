/*
 * Binds PayLectureWithExtra items to LectureListItemView rows on top of BaseListAdapter.
 * diffAndNotify swaps in the new list, diffs it against cloneForDiff snapshots of the previous one
 * and dispatches the changes. Each bind renders the item and reports it through onRenderItem. It
 * also installs a click listener that calls onClickItem with the bound position.
 */
package com.tencent.calvaza.lecture.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.tencent.calvaza.lecture.model.PayLectureWithExtra
import com.tencent.calvaza.lecture.view.BaseListItemView
import com.tencent.calvaza.lecture.view.LectureListItemView

class LectureListAdapter constructor(val context: Context,
                                     var listener: BaseListAdapter.ActionListener) : BaseListAdapter<PayLectureWithExtra>(context) {

    /**
     * Starts empty, so the first diffAndNotify reports every item as inserted. After that it holds
     * snapshots of the list last passed in.
     */
    private  var oldData = arrayListOf<PayLectureWithExtra>()

    fun diffAndNotify(data: List<PayLectureWithExtra>) {
        // data must be set before dispatchUpdatesTo, since RecyclerView reads getItemCount and
        // binds rows from it during dispatch.
        this.data = data
        val diffResult = DiffUtil.calculateDiff(DiffCallBack(oldData, data))
        diffResult.dispatchUpdatesTo(this)
        oldData = arrayListOf()
        for (chapter in data) {
            oldData.add(chapter.cloneForDiff())
        }
    }

    inner class DiffCallBack(var oldData: List<PayLectureWithExtra>, var newData: List<PayLectureWithExtra>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldData.size
        override fun getNewListSize(): Int = newData.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Identity comes from isSameItem rather than from a uid field, and isSameContent then
            // decides whether a matched row is rebound.
            return oldData[oldItemPosition].isSameItem(newData[newItemPosition])
        }
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldData[oldItemPosition].isSameContent(newData[newItemPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListAdapter.ViewHolder {
        val lectureItem = LectureListItemView(context)
        lectureItem.setListener(listener)
        return BaseListAdapter.ViewHolder(lectureItem as BaseListItemView)
    }

    override fun onBindViewHolder(holder: BaseListAdapter.ViewHolder, position: Int) {
        // Views of another type are left unbound, and a null item from getItem skips rendering,
        // the callback and the click listener.
        if (holder.itemView is LectureListItemView) {
            getItem(position)?.let {
                (holder.itemView as LectureListItemView).render(it)
                listener.onRenderItem(holder.itemView as BaseListItemView)

                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener.onClickItem(holder.itemView as BaseListItemView, position)
                    }
                })
            }
        }
    }
}
