/*
 * Builds a vertical header that shows a book info view above a rating row. One listener is handed
 * to both children. The listener setter pushes each new value to both child views, which is why
 * Listener combines both child listener interfaces.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.themeview._ThemeLinearLayout

class BottomSheetHeaderView(context: Context) : _ThemeLinearLayout(context) {
    private var bottomSheetBookInfoView: BottomSheetBookInfoView
    private var ratingItemView: RatingItemView

    /**
     * Because this interface extends both child listener types, one object can be assigned to each
     * child.
     */
    interface Listener : BottomSheetBookInfoView.Listener, RatingItemView.Listener

    var listener: Listener? = null
        set(value) {
            field = value
            bottomSheetBookInfoView.listener = value
            ratingItemView.listener = value
        }

    init {
        orientation = LinearLayout.VERTICAL

        // The info view is added first, so it sits above the rating row in the vertical layout.
        bottomSheetBookInfoView = BottomSheetBookInfoView(context)
                .also {
                    addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                }

        ratingItemView = RatingItemView(context, 15F, 5)
                .apply {
                    setChangeAlphaWhenPress(true)
                    this@BottomSheetHeaderView.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                }
    }

    fun changeColorForShortVideo() {
        bottomSheetBookInfoView.changeColorForShortVideo()
        ratingItemView.changeColorForShortVideo()
    }

    fun render(book: Book) {
        bottomSheetBookInfoView.render(book)

        // Sold-out books get GONE rather than INVISIBLE, so the row takes no space and the header
        // shrinks to the info view alone.
        if (!BookHelper.isSoldOut(book)) {
            ratingItemView.visibility = View.VISIBLE
        } else {
            ratingItemView.visibility = View.GONE
        }
    }
}
