/*
 * Horizontal card that inflates its cover, title and author views, fills them from a Book and
 * recolors the two text views. Requests from the cover to redraw are passed up through
 * onRequestInvalidate, so the owner can refresh the picture built from this view.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.ImageFetcher

/**
 * 分享图书的信息卡
 */
class SharePictureBookInfoView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var onRequestInvalidate: (() -> Unit)? = null

    private val mBookCoverView: BookCoverView by bindView(R.id.share_picture_review_book_cover)
    private val mBookTitleView: TextView by bindView(R.id.share_picture_review_book_title)
    private val mBookAuthorView: TextView by bindView(R.id.share_picture_review_book_author)

    /**
     * Created on the first render, not at construction.
     */
    private val mImageFetcher: ImageFetcher by lazy {
        ImageFetcher(context)
    }

    init {
        orientation = LinearLayout.HORIZONTAL
        // Inflation must come first, because the bound views are looked up in this inflated
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.share_picture_review_book_info, this, true)
        // The lambda reads onRequestInvalidate when it fires, so a handler assigned after
        // construction is still reached.
        mBookCoverView.setOnMpCoverRequestInvalidate {
            onRequestInvalidate?.invoke()
        }
    }

    fun render(book: Book?) {
        // A null book leaves whatever was rendered before.
        if (book != null) {
            mBookCoverView.renderArticleOrNormalCover(book, mImageFetcher, null)
            mBookTitleView.text = book.title
            mBookAuthorView.text = book.author
        }
    }

    fun setTheme(bookTitleColor: Int, bookAuthorColor: Int) {
        mBookTitleView.setTextColor(bookTitleColor)
        mBookAuthorView.setTextColor(bookAuthorColor)
    }
}
