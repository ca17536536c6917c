/*
 * A list row for one book in an inventory, showing its cover, bracketed title and author, with a
 * delete button that appears only in editable mode. Clicks on the write-rate button and the delete
 * button report the row's pos to listener. Clicks and long clicks on the book container report the
 * Book itself. The owner must set pos and listener, then call render for each book.
 */
package com.tencent.calvaza.bookinventory.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.tencent.calvaza.R
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.topbar.WRImageButton

import com.tencent.calvaza.util.DensityUtil

class BookInventoryBookItemView @JvmOverloads constructor(context: Context, private val mEditable: Boolean = false)
    : QMUIRelativeLayout(context) {

    private val mBookContainer: LinearLayout by bindView(R.id.book_container)
    private val mBookCoverView: BookCoverView by bindView(R.id.book_cover)
    private val mBookNameView: EmojiconTextView by bindView(R.id.book_name)
    private val mAuthorView: TextView by bindView(R.id.book_author)
    private val mReviewContentView: EmojiconTextView by bindView(R.id.book_review_content)
    private val mWriteRateTv: TextView by bindView(R.id.write_rate)
    private val mDeleteView: WRImageButton by bindView(R.id.delete_view)
    /**
     * Right padding of the row, also used as the inset of the top divider on both sides.
     */
    private val mPaddingHor: Int

    /**
     * While this is null, every click is ignored and a long click returns false.
     */
    var listener: BookInventoryBookItemListener? = null
    /**
     * Index passed to goWriteReview and onClickDelete; it is only as accurate as the last value
     * the owner assigned.
     */
    var pos: Int = 0

    /**
     * Clipping is turned off so child content can draw outside the padded bounds.
     */
    init {
        clipToPadding = false
        clipChildren = false
        LayoutInflater.from(context).inflate(R.layout.item_book_inventory_from_widget, this, true)
        mPaddingHor = resources.getDimensionPixelSize(R.dimen.book_inventory_detail_book_padding_hor)
        setPadding(0,
                resources.getDimensionPixelSize(R.dimen.book_inventory_detail_book_padding_top),
                mPaddingHor,
                resources.getDimensionPixelSize(R.dimen.book_inventory_detail_book_padding_bottom))
        showTopDivider(true)

        mWriteRateTv.setOnClickListener {
            listener?.goWriteReview(pos)
        }
        mDeleteView.setTouchAlphaEnable()
        mDeleteView.setOnClickListener {
            listener?.onClickDelete(pos)
        }
    }

    private fun showTopDivider(show: Boolean) {
        // third argument is the divider thickness
        onlyShowTopDivider(mPaddingHor, mPaddingHor, if (show) 1 else 0,
                ContextCompat.getColor(context, R.color.separator_line_color))
    }

    /**
     * A null book leaves the row unchanged. Otherwise the buttons are reset to hidden before the
     * delete button is shown again for editable rows, so no state carries over from a previous
     * book.
     */
    fun render(book: Book?) {
        book ?: return
        mWriteRateTv.visibility = View.GONE
        mDeleteView.visibility = View.GONE
        mBookCoverView.setCoverSize(Covers.Size.Small)
        mBookCoverView.renderCover(book)
        // Text width is the screen width minus row padding, horizontal margin, cover margin and
        // title padding. For example, 1080 - 0 - 48 - 40 - 30 - 0 gives 962px.
        val textViewUseWidth = DensityUtil.getScreenWidth(context) - paddingLeft - paddingRight -
                resources.getDimensionPixelSize(R.dimen.book_inventory_detail_book_margin_hor) -
                resources.getDimensionPixelSize(R.dimen.book_inventory_detail_book_cover_margin_right) -
                mBookNameView.paddingLeft - mBookNameView.paddingRight
        // Inner 《 and 》 become < and >, so the only book-title brackets are the outer pair; "A《B》"
        // becomes "《A<B>》".
        val title = "《${book.title.replace('《', '<').replace('》', '>')}》"
        mBookNameView.setTextWithWidth(title, textViewUseWidth)
        mAuthorView.text = book.author
        if (mEditable) {
            mDeleteView.visibility = View.VISIBLE
        }
        mBookContainer.setOnClickListener { listener?.goToBookDetail(book) }
        // With no listener this returns false, so the long click is not consumed.
        mBookContainer.setOnLongClickListener { listener?.deleteBook(book) ?: false }
    }

    /**
     * Callbacks from the row. The index-based methods come from the buttons and the Book-based
     * methods come from the book container.
     */
    interface BookInventoryBookItemListener {
        fun goWriteReview(bookIndex: Int)
        fun goToBookDetail(book: Book?)
        fun deleteBook(book: Book?): Boolean
        fun onClickDelete(bookIndex: Int)
    }
}
