/*
 * Shows the user's gift purchase history as a list. At construction the adapter installs a
 * BookGiftHistoryListCursor and refreshes. View type 0 gets a BookPresentView row, which on bind
 * is filled from the cursor item and, when tapped, opens a BookGiftDetailFragment for that gift's
 * id and book id. Every other view type is created by the base adapter.
 */
package com.tencent.calvaza.pay.cursor

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.tencent.calvaza.gift.fragment.BookGiftDetailFragment
import com.tencent.calvaza.model.domain.PresentHistory
import com.tencent.calvaza.pay.view.BookPresentView
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.store.cursor.IListCursor
import com.tencent.calvaza.ui.recyclerview.VH

import moai.fragment.base.BaseFragmentActivity

class BookGiftHistoryAdapter(context: BaseFragmentActivity, listener: AbstractSearchCursorAdapter.ActionListener) : AbstractSearchCursorAdapter<PresentHistory>(context, listener) {

    init {
        // The cursor is assigned before refresh() is called, so the first refresh already has the
        // gift-history cursor in place.
        cursor = BookGiftHistoryListCursor() as IListCursor<PresentHistory>
        refresh()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when (viewType) {
            // View type 0 is a gift row; the load-more footer comes from the base adapter.
            0 -> VH(BookPresentView(mContext as Context))
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        // Rows from other view types are not BookPresentView, so they stop here after the base
        // bind.
        val bookPresentView = viewHolder.itemView as? BookPresentView ?: return
        val item = getItem(position)
        // A null item skips rendering, but the click listener below is still attached.
        item?.let {
            bookPresentView.renderPresentHistory(it, mImageFetcher)
        }
        bookPresentView.setOnClickListener _lamba@ {
            // The item is captured when the row is bound, so a tap on a row whose item was null
            // does nothing.
            item ?: return@_lamba
            val giftId = item.giftId
            val book = item.book
            val bookId = book.bookId
            val bookGiftDetailFragment = BookGiftDetailFragment(giftId, bookId)
            mContext.startFragment(bookGiftDetailFragment)
        }
    }
}
