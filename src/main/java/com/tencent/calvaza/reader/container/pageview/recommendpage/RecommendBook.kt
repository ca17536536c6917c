/*
 * Builds a vertical recommendation block: a weighted spacer, a bold heading, a BookRecommendView
 * grid of books and a two-line refresh button. Callers attach listeners with onBookClick,
 * onBookShow and onRefresh, then push data with render. showCount and isEmpty read their answers
 * from the grid, so they reflect its current layout and contents.
 */
package com.tencent.calvaza.reader.container.pageview.recommendpage

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.pageview.WRTwoLineButton
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookItemView
import com.tencent.calvaza.ui.bookcover.BookRecommendView
import com.tencent.calvaza.util.isLargeDevice
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

@Suppress("MemberVisibilityCanBePrivate")
class RecommendBook(content: Context) : _QMUILinearLayout(content) {
    /**
     * Has zero height and weight 1, so it takes all leftover vertical space and pushes the
     * heading, grid and button to the bottom.
     */
    private val spaceView: View
    val bookRecommendView: BookRecommendView
    val replaceButton: WRTwoLineButton

    private var lastWidth = -1

    init {
        // Children and padding are not clipped, so content drawn beyond a child's bounds stays
        // visible.
        clipChildren = false
        clipToPadding = false
        orientation = VERTICAL

        spaceView = view().lparams(0, 0) {
            weight = 1f
        }
        ankoView({ WRTextView(it) }, 0) {
            text = "继续阅读"
            setTextColor(ContextCompat.getColor(context, R.color.black))
            FontSizeManager.fontAdaptive(this) {
                setTextSize(FontSizeManager.toFontSize(18f))
            }
            typeface = Typeface.DEFAULT_BOLD
            id = QMUIViewHelper.generateViewId()
        }.lparams(wrapContent, wrapContent) {
            gravity = Gravity.CENTER_HORIZONTAL
        }


        bookRecommendView = ankoView({ BookRecommendView(it) }, 0) {
            // Each grid cell is a RecommendBookItem, which adds a title under the cover.
            bookItemFactory = { RecommendBookItem(context) }
        }.lparams(matchParent, wrapContent) {
            setMargins(0, context.dimen(com.tencent.calvaza.eink.R.dimen.reader_recommend_page_books_margin_top), 0, 0)
        }

        replaceButton = ankoView({ WRTwoLineButton(it) }, 0) {
            render("换一批", null, null)
            // Minimum height is 56dp on large devices and 48dp otherwise; the top margin below
            // likewise uses 10dp or 5dp.
            val minHeightDp = if (context.resources.isLargeDevice()) 56 else 48

            minimumHeight = dip(minHeightDp)
        }.lparams(matchParent, wrapContent) {
            topMargin = dip(if(resources.isLargeDevice()) 10 else 5)
        }
    }

    /**
     * Number of books the grid shows, e.g. 3 columns by 2 lines gives 6.
     */
    val showCount: Int
        get() = bookRecommendView.getSpanCount() * bookRecommendView.lineCount

    val isEmpty: Boolean
        get() = bookRecommendView.isEmpty()

    /**
     * Passes the clicked book and its index through to action.
     */
    fun onBookClick(action: (Book, Int) -> Unit) {
        bookRecommendView.onBookItemClick = { book, index ->
            action(book, index)
        }
    }

    fun onBookShow(action: (View, Book) -> Unit) {
        bookRecommendView.onBookItemShow = { view, book ->
            action(view, book)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun onRefresh(action: () -> Unit) {
        replaceButton.onClick {
            action()
        }
    }

    /**
     * Only each entry's bookInfo reaches the grid; an empty list is passed on as empty.
     */
    fun render(bookInfos: List<StoreBookInfo>) {
        bookRecommendView.setBooks(
                bookInfos.asSequence().map { it.bookInfo }.toList()
        )
    }

    /**
     * Book cell that places a single-line bold title under the cover inside the ConstraintLayout
     * of BookItemView.
     */
    private class RecommendBookItem(context: Context): BookItemView(context) {
        private val titleTv = ankoView({ WRTextView(it) }, 0) {
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.DEFAULT_BOLD
            FontSizeManager.fontAdaptive(this) {
                setTextSize(FontSizeManager.toFontSize(11f))
            }
            bottomPadding = dip(8)
        }.apply {
            // Zero width with left and right constraints on the cover, plus constrainedWidth,
            // makes the title exactly as wide as the cover, ellipsizing longer titles; bias 0
            // aligns it left.
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                topToBottom = bookCoverView.id
                leftToLeft = bookCoverView.id
                rightToRight = bookCoverView.id
                horizontalBias = 0f
                constrainedWidth = true
                topMargin = this@RecommendBookItem.dip(9)
            }
        }

        override fun render(book: Book, isUpdate: Boolean) {
            // Super renders the cover first; the title is then set from the same book.
            super.render(book, isUpdate)

            titleTv.text = book.title
        }
    }
}
