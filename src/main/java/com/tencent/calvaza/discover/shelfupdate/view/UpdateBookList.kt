/*
 * Shows up to six updated books as a two-column grid of three rows inside a vertical layout. The
 * constructor builds all six UpdateBook slots at once, keeps them in bookViews in row order, and
 * hides every row. render then reveals as many rows as the book count needs, binds book i to slot
 * i and hides any leftover slots. It reports an exposure event when any books arrive, and a click
 * event with the slot index when a book is tapped.
 */
package com.tencent.calvaza.discover.shelfupdate.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.discover.shelfupdate.domain.UpdateBookInfo
import com.tencent.calvaza.ui._QMUILinearLayout

import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.verticalPadding

class UpdateBookList(context: Context) : _QMUILinearLayout(context) {
    /**
     * Filled left to right, top to bottom, so a slot's index equals the list index render binds to
     * it and the position it reports on click.
     */
    private val bookViews = mutableListOf<UpdateBook>()
    private val line1: LinearLayout
    private val line2: LinearLayout
    private val line3: LinearLayout

    init {
        dip(10).let {
            verticalPadding = it
        }
        orientation = VERTICAL
        // Every row starts GONE and only render makes rows visible, so before render the list
        // shows nothing but its vertical padding.
        line1 = linearLayout {
            orientation = HORIZONTAL
            updateBook {
                bookViews += this
                // Zero width with weight 1 splits the row evenly between the two books; the right
                // margin on the left book is the gap between them.
                layoutParams =
                    LayoutParams(0, wrapContent).apply {
                        weight = 1f
                        rightMargin = dip(10)
                    }
            }
            updateBook {
                bookViews += this
                layoutParams =
                    LayoutParams(0, wrapContent).apply { weight = 1f }
            }
            visibility = View.GONE
        }.apply {
            // Set after the row is added to this vertical layout, so each row spans the full width
            // and wraps its height.
            layoutParams = LayoutParams(
                matchParent,
                wrapContent
            )
        }
        line2 = linearLayout {
            orientation = HORIZONTAL
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerPadding = dip(10)
            updateBook {
                bookViews += this
                layoutParams =
                    LayoutParams(0, wrapContent).apply {
                        weight = 1f
                        rightMargin = dip(10)
                    }
            }
            updateBook {
                bookViews += this
                layoutParams =
                    LayoutParams(0, wrapContent).apply { weight = 1f }
            }
            visibility = View.GONE
        }.apply {
            layoutParams = LayoutParams(
                matchParent,
                wrapContent
            )
        }
        line3 = linearLayout {
            orientation = HORIZONTAL
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerPadding = dip(10)
            updateBook {
                bookViews += this
                layoutParams =
                    LayoutParams(0, wrapContent).apply {
                        weight = 1f
                        rightMargin = dip(10)
                    }
            }
            updateBook {
                bookViews += this
                layoutParams =
                    LayoutParams(0, wrapContent).apply { weight = 1f }
            }
            visibility = View.GONE
        }.apply {
            layoutParams = LayoutParams(
                matchParent,
                wrapContent
            )
        }
    }

    fun render(books: List<UpdateBookInfo>, onClick: (UpdateBookInfo) -> Unit) {
        if (books.isNotEmpty()) {
            BusLog.HomeDiscover.exposure_bookshelf_update_book.report()
        }
        // each line holds two books
        when (books.size) {
            0 -> {
                line1.visibility = View.GONE
                line2.visibility = View.GONE
                line3.visibility = View.GONE
            }
            1, 2 -> {
                line1.visibility = View.VISIBLE
                line2.visibility = View.GONE
                line3.visibility = View.GONE
            }
            // For example, 3 books need two rows, so line3 stays GONE and the fourth slot is
            // hidden in the loop below.
            3, 4 -> {
                line1.visibility = View.VISIBLE
                line2.visibility = View.VISIBLE
                line3.visibility = View.GONE
            }
            else -> {
                // Five or more books show all three rows; books past the sixth have no slot and
                // are not shown.
                line1.visibility = View.VISIBLE
                line2.visibility = View.VISIBLE
                line3.visibility = View.VISIBLE
            }
        }
        // Walks the six slots rather than the books, so each slot is either bound or hidden on
        // every call.
        for (i in 0..bookViews.size - 1) {
            val bv = bookViews[i]
            val book = books.getOrNull(i)
            if (book != null) {
                bv.visibility = View.VISIBLE
                bv.render(book) {
                    onClick(it)
                    // The reported position is the slot index i, which matches the book's index in
                    // books.
                    BusLog.HomeDiscover.click_bookshelf_update_book.reportWithBookAndPosition(it.bookId, i)
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's weighted space, so a lone book
                // in a row stays half width instead of stretching across it.
                bv.visibility = View.INVISIBLE
            }
        }
    }
}
