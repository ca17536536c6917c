/*
 * Lays out one book cover inside a padded constraint layout and fills it from a Book. The cover
 * view is built once in init. Callers then use one of the render overloads: the four-argument one
 * first resizes the cover from a WRCoverSize, then draws the cover, the trail icon and the
 * new-update icon.
 */
package com.tencent.calvaza.ui.bookcover

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.calvaza.book.isTrailPaperBook
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.util.WRCoverSize
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.padding
import org.jetbrains.anko.wrapContent

open class BookItemView(context: Context): _QMUIConstraintLayout(context) {
    protected var bookCoverView: BookCoverView

    init {
        // The cover copies this item's pressed and selected state, so touch feedback on the item
        // also shows on the cover.
        bookCoverView = ankoView({ BookCoverView(it) }, 0) {
            id = View.generateViewId()
            isDuplicateParentStateEnabled = true
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent)
        }
        // Padding on every side comes from book_cover_bg_margin. Clipping is turned off so the
        // cover's drawing is not cut at the padding or at its own bounds.
        context.dimen(R.dimen.book_cover_bg_margin).let {
            padding = it
        }
        clipChildren = false
        clipToPadding = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Whatever spec the parent passes is replaced with AT_MOST the screen size, so the item
        // wraps its content and is limited only by the display.
        val widWrapValue = MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, MeasureSpec.AT_MOST)
        val heiWrapValue = MeasureSpec.makeMeasureSpec(resources.displayMetrics.heightPixels, MeasureSpec.AT_MOST)
        super.onMeasure(widWrapValue, heiWrapValue)
    }

    open fun render(book: Book, isUpdate: Boolean) {
        bookCoverView.apply {
            renderCover(book)
            // The trail icon shows only when isTrailPaperBook returns true, and the new icon shows
            // only when isUpdate is true.
            showTrailIcon(isTrailPaperBook(book))
            showPromptNewIcon(isUpdate)
        }
    }

    open fun render(book: Book, coverSize: WRCoverSize, isUpdate: Boolean, position: Int) {
        val lp = bookCoverView.layoutParams
        lp.width = coverSize.width
        lp.height = coverSize.height
        render(book, isUpdate)
    }
}
