/*
 * Shows one row of recently read books on the discover page and hides itself when there are too
 * few books to fill that row. Clicks go through onClickBook and exposure goes through render, and
 * both are logged with BusLog.
 */
package com.tencent.calvaza.discover.view

import android.content.Context
import android.view.View
import com.google.common.base.Joiner
import com.qmuiteam.qmui.exposure.simpleExposure
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.ui.bookcover.BookRecommendView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.verticalPadding

class RecentBooksView(context: Context) : BookRecommendView(context, true){

    init {
        verticalPadding = context.dimen(R.dimen.shelf_book_section_vertical_padding)
        // Limits the view to a single row, so render only shows it when the row can be filled.
        lineCount = 1
    }

    fun onClickBook(action: (Book) -> Unit) {
        // Replaces any earlier handler, so only the most recent action runs.
        onBookItemClick = { book, position ->
            BusLog.HomeDiscover.click_recent_book.reportWithBookAndPosition(book.bookId, position)
            action(book)
        }
    }

    fun refresh(books: List<ShelfBook>) {
        // Maps each bookId to its update flag. With duplicate ids, the last entry wins.
        setBookUpdateInfo(books.map { Pair(it.bookId, it.isUpdate) }.toMap(HashMap()))
    }

    fun render(books: List<Book>) {
        // For example, with a span count of 4, three books hide the whole view.
        if (books.size < getSpanCount()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            setBooks(books)
            // The exposure target is the joined ids, such as "a,b,c". Null ids are skipped.
            simpleExposure(target = Joiner.on(",").skipNulls().join(books.map { it.bookId})) {
                BusLog.HomeDiscover.exposure_recent_book.report()
            }
        }
    }
}
