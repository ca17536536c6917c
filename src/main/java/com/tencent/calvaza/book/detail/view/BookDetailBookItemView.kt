/*
 * Shows up to six recommended books in two rows of three under the book detail page. The two row
 * containers are built once in init and kept in mRowContainerViews. render takes the first similar
 * book of each entry, gives row i the books from 3i to 3i+2 through that row's adapter, and hides
 * any row that gets no books. A click on a book goes to the row adapter, which calls the outer
 * onBookClick and then logs a click report.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout

import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.widget.n
import com.tencent.calvaza.book.model.BookLightReadList
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.BookReview
import com.tencent.calvaza.ui.BookGridItemView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import kotlin.math.min

import org.jetbrains.anko.ca
import org.jetbrains.anko.cb
import org.jetbrains.anko.cd

class BookDetailBookItemView constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : _WRLinearLayout(context, attrs, defStyle), ca {
    /**
     * Filled once by the repeat(2) in init, and render reads it in that order, so index 0 is the
     * top row.
     */
    private val mRowContainerViews = mutableListOf<RowContainer>()
    /**
     * Set by the owner. Each row adapter calls it before logging; if it is null, only the log
     * runs.
     */
    var onBookClick: ((BookReview) -> Unit)? = null

    private inline fun ViewManager.rowContainer(init: RowContainer.() -> Unit): RowContainer {
        val view = RowContainer(org.jetbrains.anko.a.a_2.G(org.jetbrains.anko.a.a_2.a(this), 0))
        view.init()
        org.jetbrains.anko.a.a_2.a(this, view)
        return view
    }

    private inner class RowContainer(context: Context) : FlexboxLayout(context) {

        /**
         * Builds BookItemView children at the recommend cover width and binds each review with a
         * click listener that passes that same review on.
         */
        inner class BookAdapter(parentView: ViewGroup) : n<BookReview, BookGridItemView>(parentView) {
            var onBookClick: ((BookReview) -> Unit)? = null

            override fun createView(parentView: ViewGroup): BookGridItemView {
                return BookItemView(parentView.context).apply {
                    // Every item gets the same fixed width and wraps its height, so the
                    // space-between justify on the row spreads the leftover width between the
                    // items.
                    layoutParams = LinearLayout.LayoutParams(parentView.context.resources.getDimensionPixelOffset(R.dimen.
                            book_cover_width_in_book_detail_recommend), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }

            override fun bind(review: BookReview?, view: BookGridItemView, i: Int) {
                // A null review is not rendered and gets no click listener.
                review?.let { bookReview ->
                    view.renderBook(bookReview)
                    view.setOnClickListener {
                        onBookClick?.invoke(bookReview)
                    }
                }
            }
        }

        init {
            setPadding(cd.D(context, 20), 0, cd.D(context, 20), cd.D(context, 20))
            // Clipping is turned off on both the row and the outer view, so children are not cut
            // at the padding edges.
            clipChildren = false
            clipToPadding = false
            // 3: space between, 1: wrap
            justifyContent = 3
            flexWrap = 1
        }

        /**
         * Calls the outer view's callback first, then the click report, so the report is logged
         * even with no outer callback set.
         */
        val mBookAdapter: BookAdapter = BookAdapter(this).apply {
            onBookClick = {
                this@BookDetailBookItemView.onBookClick?.invoke(it)
                OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BookDetail_Click_BookRecommend)
            }
        }
    }

    /**
     * Uses its own item layout and hides the author view. renderBook only delegates to the base
     * class.
     */
    private class BookItemView(context: Context) : BookGridItemView(context) {
        init {
            mBookAuthorView.visibility = View.GONE
        }

        override fun getLayoutId(): Int {
            return R.layout.book_detail_book_recommend_item
        }

        override fun renderBook(book: BookReview) {
            super.renderBook(book)
        }
    }

    init {
        orientation = VERTICAL
        setBackgroundColor(androidx.core.content.a_2.o(context, R.color.list_bg))
        setPadding(0, cd.D(context, 28), 0, 0)
        clipToPadding = false
        clipChildren = false

        // Only two rows are created, so list entries past the sixth book are never shown.
        repeat(2) {
            mRowContainerViews += rowContainer { }.apply {
                layoutParams = LinearLayout.LayoutParams(cb.Bc(), cb.Bd())
            }
        }
    }

    /**
     * An empty list returns at once and leaves the rows showing what they had before. Every entry
     * must have at least one similar book.
     */
    fun render(list: List<BookLightReadList.BookLightReadData>, imageFetcher: ImageFetcher) {
        if (list.isEmpty()) return
        val books = list.map { it.similarBooks[0] }
        mRowContainerViews.forEachIndexed { index, rowContainer ->
            val from = 3 * index
            // With 4 books, row 0 gets 0 until 3 and row 1 gets 3 until 4, one book. With 2 books,
            // row 1 has from = 3, which is not below the size, so it is hidden.
            val to = min(books.size, from + 3)
            if (from < books.size && from < to) {
                rowContainer.visibility = View.VISIBLE
                // Clearing first stops a new render from adding to the books left over from an
                // earlier render.
                rowContainer.mBookAdapter.clear()

                books.slice(from until to).forEach {
                    rowContainer.mBookAdapter.addItem(it)
                    // One show report is logged for each book placed in a row.
                    OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BookDetail_Show_BookRecommend)
                }
                // Called only after all of the row's items are added.
                rowContainer.mBookAdapter.setup()
            } else {
                rowContainer.visibility = View.GONE
            }
        }

    }
}
