/*
 * Shows a section made of a title, a divider and a vertical list of up to twenty RecommendBookView
 * rows for inventory books. The constructor stacks the three children top to bottom with
 * ConstraintLayout constraints. render sets the title, rebuilds the rows from the given list, and
 * hides the whole section when that list is empty. Each row passes its click to onBookClick with
 * the item's book.
 */
package com.tencent.calvaza.discover.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.bookinventory.domain.InventoryBookItem
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.typeface.emojitextview.SiYuanSongTiHeavyEmojiTextView

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.integer
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.view

class MostWatchedBooksView(context: Context) : _QMUIConstraintLayout(context) {
    private var books: List<InventoryBookItem> = ArrayList()
    private val title: AppCompatTextView
    private val bookLayout: LinearLayout
    /**
     * Does nothing by default. Rows read this property at click time, so assigning it after render
     * still affects rows already shown.
     */
    var onBookClick: ((Book) -> Unit) =  {}

    init {
        val layoutId = QMUIViewHelper.generateViewId()
        this.title = ankoView({ SiYuanSongTiHeavyEmojiTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            // The text size comes from the section title integer resource, passed through
            // FontSizeManager.toFontSize inside the block given to fontAdaptive.
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(this.context.integer(R.integer.mp_section_title_text_size).toFloat())
            }
            gravity = Gravity.CENTER_VERTICAL
        }.lparams(width = 0, height = dimen(R.dimen.section_title_height)) {
            topToTop = constraintParentId
            leftToLeft = constraintParentId
            rightToLeft = layoutId
        }
        val divider = view {
            id = QMUIViewHelper.generateViewId()
            backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.divider)
        }.lparams(width = matchParent, height = dimen(com.tencent.qbar.R.dimen.list_divider_height)) {
            // Sits below the title; the book list in turn sits below the divider.
            topToBottom = title.id
        }
        this.bookLayout = linearLayout {
            id = QMUIViewHelper.generateViewId()
            orientation = LinearLayout.VERTICAL
        }.lparams(width = matchParent, height = wrapContent) {
            topToBottom = divider.id
        }
        bottomPadding = dip(20)
    }

    fun render(bookList: List<InventoryBookItem>) {
        books = bookList
        // An empty list hides the section and leaves the old rows in place, because removeAllViews
        // runs only on the non-empty path.
        if (books.isEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            title.text = "一周阅读趋势"
            // Clearing first makes each render replace the rows instead of adding to them.
            this.bookLayout.removeAllViews()
            // At most 20 rows: a 30-item list shows its first 20, and a 5-item list shows all 5.
            bookList.take(20).forEach { item ->
                val bookView = RecommendBookView(context, RecommendBookView.RecommendType.ALPHA).apply {
                    setOnClickListener { onBookClick(item.book) }
                }
                this.bookLayout.addView(
                        bookView,
                        ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                            // Each row sits 20dp below the one above it, and the first row sits
                            // 20dp below the divider.
                            topMargin = dip(20)
                        }
                )
                bookView.render(item)
            }
        }
    }
}
