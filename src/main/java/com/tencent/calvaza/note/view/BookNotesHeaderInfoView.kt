/*
 * Builds a header row that shows a book's title, author and note-count line in a left text column,
 * with the book cover to its right. The init block builds both children. The column takes whatever
 * width the fixed-size cover leaves. render(book) fills the cover, title and author. For a null
 * book it shows a placeholder title and hides the cover and author instead. Assigning count
 * rewrites the count line from a string resource, and recycle passes on to the cover view.
 */
package com.tencent.calvaza.note.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.model.domain.Book
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUIAlphaLinearLayout
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.wrapContent

class BookNotesHeaderInfoView(context: Context): _QMUIAlphaLinearLayout(context), Recyclable{
    private lateinit var mBookTitleView: TextView
    private lateinit var mAuthorView: TextView
    private lateinit var mNotesCountView: TextView
    /**
     * Not lateinit because init assigns it directly, unlike the text views, which are assigned
     * inside the column's builder lambda.
     */
    private var mBookCoverView: BookCoverView
    /**
     * The initial 0 goes straight into the backing field without running the setter, so the count
     * line stays empty until count is first assigned.
     */
    var count = 0
        set(value) {
            field = value
            // The value fills the placeholder of the format resource, so count = 5 shows that text
            // with 5 in it.
            mNotesCountView.text = String.format(context.resources.getString(com.tencent.calvaza.eink.R.string.book_note_info_interactions), value)
        }

    init {
        orientation = HORIZONTAL
        setPadding(dip(20), dip(16), dip(20), dip(12))
        // Both flags are turned off so children may draw outside this view's padding and bounds.
        clipToPadding = false
        clipChildren = false
        linearLayout {
            orientation = VERTICAL
            // Theme 0 applies no extra theme. The title may wrap to three lines and then ends in
            // an ellipsis.
            mBookTitleView = ankoView({ SiYuanSongTiBoldTextView(it) }, 0) {
                textSize = 22f
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_0))
                maxLines = 3
                ellipsize = TextUtils.TruncateAt.END
                // Adds 1dp between lines while keeping the line-height multiplier at 1.
                setLineSpacing(dip(1).toFloat(), 1f)
            }.lparams {
                width = wrapContent
                height = wrapContent
            }
            mAuthorView = ankoView({ SiYuanSongTiBoldTextView(it) }, 0) {
                textSize = 14f
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_3))
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
            }.lparams{
                width = wrapContent
                height = wrapContent
                topMargin = dip(6)
            }
            mNotesCountView = ankoView({ WRTextView(it) }, 0) {
                textSize = 12f
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_5))
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
            }.lparams{
                width = wrapContent
                height = wrapContent
                topMargin = dip(8)
            }
        }.lparams {
            // A zero width with weight 1 gives the column all width left over after the cover and
            // the 6dp right margin.
            width = 0
            height = wrapContent
            weight = 1f
            rightMargin = dip(6)
            gravity = Gravity.TOP
        }

        // Added after the column, so the cover sits on the right at the list cover size, 7dp lower
        // than the row's top padding.
        mBookCoverView = ankoView({ BookCoverView(it) }, 0) {}.lparams(
                width = dimen(R.dimen.book_cover_width_in_list),
                height = dimen(R.dimen.book_cover_height_in_list)
        ) {
            topMargin = dip(7)
            gravity = Gravity.TOP
        }
    }

    override fun recycle() {
        mBookCoverView.recycle()
    }

    fun render(book: Book?) {
        // Without a book, the placeholder title replaces the book fields and the cover and author
        // are hidden.
        if (book == null) {
            mBookCoverView.visibility = View.GONE
            mBookTitleView.text = context.resources.getString(com.tencent.calvaza.eink.R.string.book_note_title_without_book)
            mAuthorView.visibility = View.GONE
        }else {
            mBookCoverView.renderCover(book)
            mBookTitleView.text = book.title
            mAuthorView.text = book.author
        }
    }
}
