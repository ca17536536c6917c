/*
 * A linear list of book cells, horizontal by default, with nested scrolling off and its own
 * adapter. bookCoverWidth, onBookItemClick and bookItemViewFormatter are plain fields that the
 * adapter reads on each bind or click. Changing them affects only rows bound after the change. An
 * item decoration adds a right-hand gap after every item except the last.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.model.domain.Book
import com.tencent.weread.qr.R
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Horizontal& ItemView: BookStoreBooksItemView.
 */
class BookStoreBooksRecyclerView(context: Context, isHorizontal: Boolean = true)
    : RecyclerView(context) {

    /**
     * This width is applied to every item's layout params by the adapter at bind time.
     */
    var bookCoverWidth = dip(109)
    var onBookItemClick: (book: Book) -> Unit = {}
    var bookItemViewFormatter: (book: Book, item: BookStoreBooksItemView) -> Unit = { _, _ -> }

    init {
        // Nested scrolling is turned off so that a scrolling parent does not receive this list's
        // nested scroll events.
        isNestedScrollingEnabled = false

        layoutManager = LinearLayoutManager(context).apply {
            orientation = if (isHorizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
        }
        adapter = BookStoreBooksRecyclerAdapter()

        layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
        /**
         * 这里 Decoration 仅处理了宽度的问题.
         */
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                // The last item gets no trailing gap. For the others, the item's own padding on
                // both sides is subtracted. For example, a 4dp margin leaves 30 − 8 = 22dp of
                // added space.
                outRect.right = if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) {
                    0
                } else {
                    /**
                     * 书籍的间距按照 30dp 处理, 减去 ItemView 的 padding.
                     */
                    context.dip(30) - context.dimen(R.dimen.book_cover_bg_margin) * 2
                }
            }
        })
    }

    /**
     * The adapter's setter replaces the list and calls notifyDataSetChanged.
     */
    fun setBooks(books: List<Book>) {
        (adapter as BookStoreBooksRecyclerAdapter).books = books
    }
}
