package com.tencent.calvaza.pay.cursor

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.tencent.calvaza.gift.fragment.BookGiftDetailFragment
import com.tencent.calvaza.model.domain.PresentHistory
import com.tencent.calvaza.pay.view.BookPresentView
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.store.cursor.IListCursor

import moai.fragment.base.BaseFragmentActivity

class BookGiftHistoryAdapter(context: BaseFragmentActivity, listener: AbstractSearchCursorAdapter.ActionListener) : AbstractSearchCursorAdapter<PresentHistory>(context, listener) {

    init {
        // The cursor has to be assigned before refresh() runs.
        cursor = BookGiftHistoryListCursor() as IListCursor<PresentHistory>
        refresh()
    }

    override fun getView(item: PresentHistory?, bugfixPos: Int, realPos: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused only if it is already a BookPresentView; any other view is
        // replaced.
        val bookPresentView = if (convertView is BookPresentView) convertView else BookPresentView(mContext as Context)
        item?.let {
            bookPresentView.renderPresentHistory(it, mImageFetcher)
        }
        // The listener is set on every bind so a recycled view never keeps a previous row's click
        // target; clicking a null item does nothing.
        bookPresentView.setOnClickListener _lamba@ {
            item ?: return@_lamba
            val giftId = item.giftId
            val book = item.book
            val bookId = book.bookId
            val bookGiftDetailFragment = BookGiftDetailFragment(giftId, bookId)
            mContext.startFragment(bookGiftDetailFragment)
        }
        return bookPresentView
    }
}
