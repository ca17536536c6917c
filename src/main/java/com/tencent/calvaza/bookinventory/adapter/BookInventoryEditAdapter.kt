/*
 * Feeds the books of one BookInventory into BookInventoryBookItemView rows and passes row actions
 * on to an outside BookInventoryEditListener. setData swaps the inventory without notifying the
 * list, so callers must call notifyDataSetChanged afterwards.
 */
package com.tencent.calvaza.bookinventory.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.R
import com.tencent.calvaza.bookinventory.view.BookInventoryBookItemView
import com.tencent.calvaza.bookinventory.view.BookInventoryBookItemView.BookInventoryBookItemListener
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.util.UIUtil

@StabilityInferred(parameters = 0)
class BookInventoryEditAdapter(private val mContext: Context, private val mIsAdd: Boolean) : BaseAdapter(), GetCurrentUserAction {
    /**
     * Never null: setData turns a null argument into an empty BookInventory, so getCount falls
     * back to 0 instead of failing.
     */
    private var mBookInventory = BookInventory()
    var listener: BookInventoryEditListener? = null

    interface BookInventoryEditListener {
        fun gotoBookDetail(book: Book?)
        fun gotoWriteReview(bookId: String)
        fun hasDeleteClicked()
    }

    override fun getCount(): Int {
        return mBookInventory.books?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    fun setData(bookInventory: BookInventory?) {
        mBookInventory = bookInventory ?: BookInventory()
    }

    override fun getItem(position: Int): Book? {
        return mBookInventory.books?.getOrNull(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var bookInventoryBookItemView = convertView
        // A recycled view is reused only if it is already a book item view; any other view, or
        // null, is replaced by a new one.
        if (bookInventoryBookItemView !is BookInventoryBookItemView) {
            bookInventoryBookItemView = BookInventoryBookItemView(mContext, true)
        }
        bookInventoryBookItemView.pos = position
        bookInventoryBookItemView.listener = mBookItemListener
        // With three books and mIsAdd false, only position 2 gets the last-cell background; when
        // mIsAdd is true every row gets the regular cell background.
        if (position == count - 1 && !mIsAdd) {
            UIUtil.setBackgroundKeepingPadding(bookInventoryBookItemView, R.drawable.bookinventory_cell_last_selector)
        } else {
            UIUtil.setBackgroundKeepingPadding(bookInventoryBookItemView, R.drawable.bookinventory_cell_selector)
        }
        // The non-null assertion holds because the list only asks for positions below getCount,
        // which is 0 when books is null.
        val book = mBookInventory.books!![position]
        if (mBookInventory.author == null) {
            currentUser
        }
        bookInventoryBookItemView.render(book)
        return bookInventoryBookItemView
    }

    private val mBookItemListener: BookInventoryBookItemListener = object : BookInventoryBookItemListener {
        override fun goToBookDetail(book: Book?) {
            listener?.gotoBookDetail(book)
        }

        override fun deleteBook(book: Book?): Boolean {
            return false
        }

        override fun goWriteReview(position: Int) {
            // Goes through getItem, so a position outside the list, or a missing book list,
            // produces no callback.
            getItem(position)?.let { book -> listener?.gotoWriteReview(book.bookId) }
        }

        override fun onClickDelete(position: Int) {
            getItem(position)
            notifyDataSetChanged()
            listener?.hasDeleteClicked()
        }
    }
}
