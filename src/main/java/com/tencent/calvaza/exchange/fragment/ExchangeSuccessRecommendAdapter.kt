/*
 * Backs a list whose position 0 is a section header and whose later positions show books, each at
 * index position - 1 of mDataList. getView only fills in a convertView of the expected class and
 * never inflates one, so other views come back unrendered. Book rows show today's reading count
 * from ReadingListeningCounts, and clicks are passed to mItemClickListener.
 */
package com.tencent.calvaza.exchange.fragment

import com.google.common.base.Optional
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.tencent.calvaza.R
import com.tencent.calvaza.exchange.view.ExchangeSuccessListSectionView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.note.view.IncrementalDataAdapter
import com.tencent.calvaza.readingstatservice.model.ReadingListeningCounts
import com.tencent.calvaza.storeSearch.view.SearchBookResultListItem

class ExchangeSuccessRecommendAdapter(context: Context?) : IncrementalDataAdapter<Book>(context) {
    interface BookItemClickedListener {
        fun clickBook(book: Book?)
    }

    private var mItemClickListener: BookItemClickedListener? = null

    fun setItemClickListener(itemClickListener: BookItemClickedListener?) {
        mItemClickListener = itemClickListener
    }

    enum class ItemViewType {
        HEADER, ITEM, COUNT
    }

    override fun getCount(): Int {
        // The extra row is the header, so an empty list still shows one row.
        return mDataList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // For example, position 3 is ITEM and shows book index 2.
        return if (position == 0) ItemViewType.HEADER.ordinal else ItemViewType.ITEM.ordinal
    }

    override fun getView(position: Int, convertView: View, parent: ViewGroup): View {
        val itemViewType = getItemViewType(position)
        if (itemViewType == ItemViewType.HEADER.ordinal) {
            if (convertView is ExchangeSuccessListSectionView) {
                convertView.render(mContext.resources.getString(R.string.read_time_exchange_recommand))
            }
        } else {
            if (convertView is SearchBookResultListItem) {
                // A position with no item returns the view unrendered.
                val book = getItem(position - 1) ?: return convertView
                convertView.render(book!!)
                run {
                    val counts: Optional<Int> = ReadingListeningCounts.todayReadingCount(book!!.getBookId())
                    // An absent count still shows the count row, with 0.
                    if (counts.isPresent) {
                        convertView.showReadingCount(true, counts.get())
                    } else {
                        convertView.showReadingCount(true, 0)
                    }
                }
                // The listener is set again on each bind, so a recycled row clicks its current
                // book.
                convertView.setOnClickListener { onBookClicked(book, it) }
            }
        }
        return convertView
    }

    private fun onBookClicked(book: Book?, v: View?) {
        // Does nothing when no listener is set or the book is null.
        mItemClickListener?.let {
            if (book != null) {
                it.clickBook(book)
            }
        }
    }

    override fun getViewTypeCount(): Int {
        // COUNT's ordinal 2 equals the number of real types, HEADER and ITEM.
        return ItemViewType.COUNT.ordinal
    }
}
