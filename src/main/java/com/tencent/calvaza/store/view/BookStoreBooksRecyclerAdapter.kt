/*
 * Supplies BookStoreBooksItemView cells to its owning BookStoreBooksRecyclerView. Setting books
 * replaces the whole list and refreshes every row. Archive books and ordinary books get different
 * view types, yet both use the same item view class. Item width, click handling and the
 * post-render formatter are all read from the recycler view captured on attach, so attachment has
 * to come before binding or clicks.
 */
package com.tencent.calvaza.store.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.ui.recyclerview.VH

class BookStoreBooksRecyclerAdapter : RecyclerView.Adapter<VH>() {

    private lateinit var mRecyclerView: BookStoreBooksRecyclerView

    var books: List<Book> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = books.size

    override fun getItemViewType(position: Int): Int {
        return when (books[position]) {
            is ArchiveBooks -> BookStoreBooksItemViewType.ARCHIVEBOOK
            else -> BookStoreBooksItemViewType.NORMAL
        }.value
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Attaching this adapter to any other RecyclerView type fails here with a
        // ClassCastException.
        mRecyclerView = recyclerView as BookStoreBooksRecyclerView
    }

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        val book = books[position]
        (viewHolder.itemView as BookStoreBooksItemView).let {
            // Layout params are set before render because the item view sizes its archive drawable
            // from this width.
            it.layoutParams = RecyclerView.LayoutParams(mRecyclerView.bookCoverWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.render(book)

            // The formatter runs after render, so whatever it changes overrides the default
            // rendering.
            mRecyclerView.bookItemViewFormatter(book, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val bookStoreBooksItemView = BookStoreBooksItemView(parent.context)
        val viewHolder = VH(bookStoreBooksItemView)
        viewHolder.itemView.onClick {
            // The position is read when the click happens, not when the holder is created, so a
            // recycled holder resolves to the book it currently shows.
            mRecyclerView.onBookItemClick(books[viewHolder.adapterPosition])
        }
        return viewHolder
    }
}
