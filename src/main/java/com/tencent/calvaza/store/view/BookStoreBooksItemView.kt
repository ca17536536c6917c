/*
 * Builds one store list cell: a book cover with a single bold title line underneath, pinned to the
 * cover's left and right edges. render chooses between two paths. An archive is drawn through one
 * shared composite cover drawable. Any other book is handed to the cover view. The composite
 * drawable reads layoutParams.width when it is first built, so layout params must be set before
 * the first archive is rendered. recycle passes the release call on to that drawable.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookshelf.view.BookArchiveCoverDrawable
import com.tencent.calvaza.model.domain.Book
import com.tencent.weread.qr.R
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.ShelfService
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.bookcover.BookCoverView
import org.jetbrains.anko.AnkoException
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.below
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

class BookStoreBooksItemView(context: Context) : _RelativeLayout(context), Recyclable {

    var bookCoverView: BookCoverView
    var titleView: TextView

    private val archiveCoverDrawable by lazy {
        // Height is derived from the width, e.g. width 300px gives 300 / 0.6948052 ≈ 431.8,
        // truncated to 431px.
        BookArchiveCoverDrawable(context, layoutParams.width, (layoutParams.width / 0.6948052F).toInt())
    }

    init {
        // The cover gets a generated id so that the title's RelativeLayout rules can point at it.
        bookCoverView = ankoView({ BookCoverView(it) }, 0) {
            id = View.generateViewId()
            setCoverSize(ShelfService.SHELF_ITEM_COVER_SIZE)
            // Pressed and selected states of the whole cell are passed down to the cover.
            isDuplicateParentStateEnabled = true
        }.lparams(matchParent, wrapContent) {
            bottomMargin = dip(11)
        }

        titleView = textView {
            id = View.generateViewId()
            textSize = 13F
            lines = 1
            ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.DEFAULT_BOLD
        }.lparams(matchParent, wrapContent) {
            below(bookCoverView)

            // The two id checks copy Anko's rule helpers: an id of -1 means no id was set, so an
            // exception is thrown instead of adding a broken rule.
            val lp = this
            bookCoverView.id.let {
                if (it == -1) {
                    throw AnkoException("Id is not set for $bookCoverView")
                }
                lp.addRule(RelativeLayout.ALIGN_LEFT, it)
            }

            bookCoverView.id.let {
                if (it == -1) {
                    throw AnkoException("Id is not set for $bookCoverView")
                }
                lp.addRule(RelativeLayout.ALIGN_RIGHT, it)
            }
        }

        // With clipChildren and clipToPadding turned off, children may draw into this padding and
        // beyond the cell's bounds.
        horizontalPadding = context.dimen(R.dimen.book_cover_bg_margin)
        topPadding = context.dimen(R.dimen.book_cover_bg_margin)
        clipChildren = false
        clipToPadding = false
    }

    override fun recycle() {
        archiveCoverDrawable.recycle()
    }

    fun render(book: Book) {
        when (book) {
            is ArchiveBooks -> {
                titleView.text = book.archiveName
                val hasUpdate = book.isUpdate
                bookCoverView.showPromptNewIcon(hasUpdate)
                bookCoverView.showCenterIcon(0)
                // An empty archive clears the drawable so covers from an earlier bind do not stay
                // visible.
                if (book.isEmpty()) {
                    archiveCoverDrawable.eraseAll()
                } else {
                    archiveCoverDrawable.updateCovers(book.list)
                }
                // The same drawable instance is reused on every archive bind and is changed in
                // place.
                bookCoverView.setBookCover(archiveCoverDrawable)
            }
            else -> {
                // Non-archive books skip the composite drawable and let the cover view render the
                // book itself.
                bookCoverView.renderCover(book)
                titleView.text = book.title
                bookCoverView.showTrailIcon(BookHelper.isTrailPaperBook(book))
            }
        }
    }
}
