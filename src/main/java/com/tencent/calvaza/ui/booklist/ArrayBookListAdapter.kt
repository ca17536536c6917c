/*
 * Shows a fixed list of books in a RecyclerView, handing both row creation and row filling to
 * BookListViewHelper with the normal book-list item type. onCreateViewHolder builds a row under
 * the parent, onBindViewHolder fills it from the book at that position, and refresh swaps in a new
 * list and redraws every row.
 */
package com.tencent.calvaza.ui.booklist

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.store.cursor.BookListViewHelper
import com.tencent.calvaza.ui.recyclerview.VH

open class ArrayBookListAdapter(
        books: List<Book>?, protected var onBookClickListener: ListBookOnClickListener?) : RecyclerView.Adapter<VH>() {
    private var mDataSet: List<Book> = ArrayList()

    init {
        // A null list becomes an empty one, so getItemCount returns 0 rather than failing.
        mDataSet = books ?: ArrayList()
    }

    fun getItem(position: Int): Book {
        return mDataSet[position]
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    fun refresh(mDataSet: List<Book>) {
        this.mDataSet = mDataSet
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val book = getItem(position)
        BookListViewHelper.bindBookItemData(holder.itemView, null, book, { v: View? ->
            onBookClickListener?.let {
                val bookId: String = book.bookId
                it.onBookClick(bookId, book.type)
            }
        }, BookListViewHelper.BookItemViewType.ITEM_BOOKLIST_NORMAL)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(BookListViewHelper.bindBookItemData(null, parent, null, null, BookListViewHelper.BookItemViewType.ITEM_BOOKLIST_NORMAL))
    }
}
