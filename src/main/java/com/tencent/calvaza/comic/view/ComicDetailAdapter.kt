/*
 * Adapter for a comic's detail page: position 0 is the book header, position 1 the chapter section
 * bar, and each later position is one chapter row. View types come from position, and binding
 * picks its branch by the view's class. The data setters below rebind the whole list. The
 * adapter's actionListener is handed to the header and section bar on each bind, and chapter
 * clicks are routed to it through each row's callback.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.book.detail.view.BaseDetailHeaderView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class ComicDetailAdapter(var context: Context) : RecyclerView.Adapter<ComicDetailAdapter.ComicsDetailViewHolder>() {

    /**
     * One fetcher, built from the adapter's context, is shared by every chapter row.
     */
    private val imageFetcher = ImageFetcher(context)

    /**
     * Each data setter stores the value and then rebinds every row, with no diffing.
     */
    var mBook: Book? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var mBookExtra: BookExtra? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var mBookRelated: BookRelated? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var mReadingCount = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var mData: MutableList<Chapter> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Has no notifying setter, so changing it alone does not refresh the list; the new item count
     * applies on the next notify.
     */
    var mIsSoldOut: Boolean = false

    var mSectionBarPosition: Int = 1  //固定在工具栏的位置;头部永远是0，此位置可能有别的模块
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ComicsDetailViewHolder {
        // Types are enum ordinals, and must match the values from getItemViewType.
        return when (p1) {
            ITEMTYPE.TYPE_HEADER.ordinal -> {
                ComicsDetailViewHolder(ComicDetailHeaderView(context))
            }
            ITEMTYPE.TYPE_SECTION_BAR.ordinal -> {
                ComicsDetailViewHolder(ComicDetailSectionHeaderView(context))
            }
            else -> ComicsDetailViewHolder(ComicDetailChapterView(context))
        }
    }

    /**
     * Fixed by position; for example, position 5 is a chapter row that binds mData[3].
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ITEMTYPE.TYPE_HEADER.ordinal
            1 -> ITEMTYPE.TYPE_SECTION_BAR.ordinal
            else -> ITEMTYPE.TYPE_CHAPTER.ordinal
        }
    }

    /**
     * Sold out shows only the header (1 item); no chapters shows nothing, not even the header;
     * otherwise there are two fixed rows, so 10 chapters give 12 items.
     */
    override fun getItemCount(): Int {
        return when {
            mIsSoldOut -> {
                1
            }
            mData.isEmpty() -> {
                0
            }
            else -> {
                mData.size + 2
            }
        }
    }

    override fun onBindViewHolder(holder: ComicsDetailViewHolder, position: Int) {
        // Bound to a local, so each branch can use the view as its checked type.
        when (val itemView = holder.itemView) {
            is ComicDetailHeaderView -> {
                // With no book yet, the header is left unbound, so it keeps whatever it showed
                // before.
                mBook?.let {
                    itemView.apply {
                        render(it, mBookExtra, mBookRelated)
                        this.actionListener = this@ComicDetailAdapter.actionListener
                    }
                }
            }
            is ComicDetailSectionHeaderView -> {
                // Records the position the bar was actually bound at.
                mSectionBarPosition = position
                mBook?.let {
                    itemView.apply {
                        render(it, mData)
                        actionListener = this@ComicDetailAdapter.actionListener
                    }
                }
            }
            is ComicDetailChapterView -> {
                itemView.apply {
                    // the header and the section bar come before the chapters
                    render(mData[position - 1 - 1], imageFetcher)
                    // Set on every bind; it reads actionListener at click time, so a listener
                    // changed later is still used.
                    onClickChapterItem = fun(data: Chapter) {
                        actionListener?.onClickChapterItem(data)
                    }
                }
            }
        }
    }

    class ComicsDetailViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)

    enum class ITEMTYPE {
        TYPE_HEADER,
        TYPE_SECTION_BAR,
        TYPE_CHAPTER
    }

    /**
     * Combines the header and section-bar callbacks with a chapter-click callback whose default
     * does nothing.
     */
    interface ActionListener : BaseDetailHeaderView.ActionListener, ComicDetailSectionHeaderView.ActionListener {
        fun onClickChapterItem(chapter: Chapter) {}
    }
}
