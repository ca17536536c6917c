/*
 * A RecyclerView adapter over a plain list of books, using BookListViewHelper.bindBookItemData for
 * both steps with the normal book-list item type. onCreateViewHolder calls it with a parent and no
 * book. onBindViewHolder calls it with the existing item view, the book and a click listener that
 * reports the book id and type.
 */
package com.tencent.calvaza.ui

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.store.cursor.BookListViewHelper
import com.tencent.calvaza.ui.recyclerview.VH

open class ArrayBookListAdapter(list: List<Book>?, protected var onBookClickListener: ListBookOnClickListener?) : RecyclerView.Adapter<VH>() {
    /**
     * A null list becomes an empty one, so the count is 0 instead of failing.
     */
    private var mDataSet = list ?: ArrayList<Book>()

    fun getItem(position: Int): Book = mDataSet[position]

    override fun getItemCount(): Int = mDataSet.size

    /**
     * The caller's list is kept by reference, not copied, and every row is then rebound.
     */
    fun refresh(mDataSet: List<Book>){
        this.mDataSet = mDataSet
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val book = getItem(position)
        holder.itemView.let {
            BookListViewHelper.bindBookItemData(it, null, book,
                    View.OnClickListener {
                        // With no listener set, clicks are ignored.
                        onBookClickListener?.onBookClick(book.bookId, book.type)
                    },
                    BookListViewHelper.BookItemViewType.ITEM_BOOKLIST_NORMAL)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(BookListViewHelper.bindBookItemData(null, parent, null, null,
                BookListViewHelper.BookItemViewType.ITEM_BOOKLIST_NORMAL))
    }
}
