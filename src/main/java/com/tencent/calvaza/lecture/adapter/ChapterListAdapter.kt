/*
 * Binds LectureChapter items to ChapterListItemView rows and renders each row with the adapter's
 * book and bookExtra. Callers push new lists through diffAndNotify, which diffs them against
 * snapshots of the previous list and dispatches only the changes. Each row sends clicks and a
 * post-render callback to the shared ActionListener. Every row except the last gets a bottom
 * divider.
 */
package com.tencent.calvaza.lecture.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.lecture.model.LectureChapter
import com.tencent.calvaza.lecture.view.BaseListItemView
import com.tencent.calvaza.lecture.view.ChapterListItemView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra

/**
 * Description: 专辑小节列表适配器
 *
 */

class ChapterListAdapter constructor(val context: Context,
                                     var listener: BaseListAdapter.ActionListener) : BaseListAdapter<LectureChapter>(context) {

    var book: Book? = null
    var bookExtra: BookExtra? = null

    /**
     * Holds cloneForDiff results of the list last passed in, and the next diff compares against
     * these rather than this.data. It starts empty, so the first diffAndNotify reports every row
     * as inserted.
     */
    private  var oldData = arrayListOf<LectureChapter>()

    fun diffAndNotify(data: List<LectureChapter>) {
        // data is assigned before dispatching, because dispatchUpdatesTo makes RecyclerView read
        // getItemCount and bind rows against the new list.
        this.data = data
        val diffResult = DiffUtil.calculateDiff(DiffCallBack(oldData, data))
        diffResult.dispatchUpdatesTo(this)
        oldData = arrayListOf()
        for (chapter in data) {
            oldData.add(chapter.cloneForDiff())
        }
    }

    inner class DiffCallBack(var oldData: List<LectureChapter>, var newData: List<LectureChapter>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldData.size
        override fun getNewListSize(): Int = newData.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows match by chapterUid, and isSameContent then decides whether a matched row must
            // be rebound.
            return oldData[oldItemPosition].chapterUid == newData[newItemPosition].chapterUid
        }
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldData[oldItemPosition].isSameContent(newData[newItemPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListAdapter.ViewHolder {
        val chapterItem = ChapterListItemView(context)
        chapterItem.setListener(listener)
        return BaseListAdapter.ViewHolder(chapterItem as BaseListItemView)
    }

    override fun onBindViewHolder(holder: BaseListAdapter.ViewHolder, position: Int) {
        if (holder.itemView is ChapterListItemView) {
            getItem(position)?.let {
                val itemView = (holder.itemView as ChapterListItemView).apply {
                    render(it, book, bookExtra)
                }
                listener.onRenderItem(itemView)

                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener.onClickItem(itemView, position)
                    }
                })

                // The last row gets height 0, so there is no divider below the end of the list.
                // Other rows pass R.dimen.list_divider_height to h.a for the height.
                itemView.onlyShowBottomDivider(
                        itemView.getPaddingLeft(),
                        itemView.getPaddingRight(),
                        if (position == itemCount - 1) 0 else {
                            h.a(itemView.context, R.dimen.list_divider_height)
                        },
                        ContextCompat.getColor(itemView.context, R.color.divider)
                )
            }
        }
    }
}
