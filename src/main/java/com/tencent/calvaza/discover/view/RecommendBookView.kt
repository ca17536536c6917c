/*
 * Builds a ConstraintLayout card for one recommended book, with the cover and a text column on top
 * and an intro paragraph below. All child views and their constraints are created once in init.
 * render then fills them from an InventoryBookItem, remembers that item, and logs two exposure
 * events. Layout depends on the intro: the cover and the stacked title, author and rating are
 * constrained to the intro's top, so the intro's height decides where the rest sits.
 */
package com.tencent.calvaza.discover.view

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.bookinventory.domain.InventoryBookItem
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.shelfservice.model.ShelfService
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.rating.RateScoreView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.integer
import org.jetbrains.anko.singleLine

/**
 * 展示推荐书籍封面、书名、作者、评分与简介的 View
 */
class RecommendBookView(context: Context, private val type: RecommendType = RecommendType.NORMAL) : _QMUIConstraintLayout(context) {
    /**
     * The child views are assigned in init and are only refilled by render after that.
     */
    private val bookCover: BookCoverView
    private val bookTitleTv: AppCompatTextView
    private val authorTv: AppCompatTextView
    private val ratingView: RateScoreView
    private val introTv: AppCompatTextView

    /**
     * Stays null until the first render and holds the item shown most recently.
     */
    var bookItem: InventoryBookItem? = null
        private set

    enum class RecommendType {
        ALPHA, NORMAL
    }

    init {
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        // Lets children draw outside the padded area instead of being clipped at the padding.
        clipToPadding = false
        val bookWidth = dimen(com.tencent.calvaza.eink.R.dimen.most_watched_book_cover_width_alpha)
        val bookHeight = dimen(com.tencent.calvaza.eink.R.dimen.most_watched_book_cover_height_alpha)
        // Ids are generated before any child exists so that earlier views can constrain to
        // siblings that are created later, such as the cover to introId.
        val coverId = QMUIViewHelper.generateViewId()
        val authorId = generateViewId()
        val ratingId = generateViewId()
        val introId = generateViewId()
        bookCover = ankoView({ BookCoverView(it) }, theme = 0) {
            id = coverId
            setCoverSize(ShelfService.SHELF_ITEM_COVER_SIZE)
            isDuplicateParentStateEnabled = true
        }.lparams(width = bookWidth, height = bookHeight) {
            topToTop = constraintParentId
            bottomToTop = introId
            leftToLeft = constraintParentId
            bottomMargin = dip(12)
        }
        bookTitleTv = ankoView({ WRTextView(it) }, theme = 0) {
            // The title gets its id inline because later views only read bookTitleTv.id after it
            // exists.
            id = View.generateViewId()
            with(FontSizeManager) {
                // The text size comes from an integer resource that is converted with toFontSize
                // inside fontAdaptive.
                fontAdaptive { textSize = integer(com.tencent.calvaza.eink.R.integer.most_watched_book_title_text_size).toFloat().toFontSize() }
            }
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        }.lparams(width = 0, height = wrapContent) {
            topToTop = constraintParentId
            leftToRight = bookCover.id
            leftMargin = dip(16)
            rightToRight = constraintParentId
            // Packed style keeps the title, author and rating grouped together between the parent
            // top and the intro.
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            bottomToTop = authorId
            topMargin = dip(2)
        }
        authorTv = ankoView({ WRTextView(it) }, theme = 0) {
            id = authorId
            with(FontSizeManager) {
                fontAdaptive { textSize = integer(com.tencent.calvaza.eink.R.integer.most_watched_book_author_text_size).toFloat().toFontSize() }
            }
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        }.lparams(width = 0, height = wrapContent) {
            topToBottom = bookTitleTv.id
            // Aligns the author with the title's left edge rather than the cover's.
            leftToLeft = bookTitleTv.id
            rightToRight = constraintParentId
            bottomToTop = ratingId
            topMargin = dip(4)
        }
        ratingView = ankoView({ RateScoreView(it) }, theme = 0) {
            id = ratingId
        }.lparams(width = 0, height = wrapContent) {
            topToBottom = authorTv.id
            leftToLeft = bookTitleTv.id
            rightToRight = constraintParentId
            bottomToTop = introId
            topMargin = dip(6)
            // Its 12dp bottom margin matches the cover's gap above the intro.
            bottomMargin = dip(12)
        }
        introTv = ankoView({ WRTextView(it) }, theme = 0) {
            id = introId
            with(FontSizeManager) {
                fontAdaptive { textSize = integer(com.tencent.calvaza.eink.R.integer.most_watched_book_intro_text_size).toFloat().toFontSize() }
            }
            maxLines = 4
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        }.lparams(width = 0, height = wrapContent) {
            // The intro spans the full width and is anchored to the bottom. It has no top
            // constraint, so it is the base the other views stack on.
            alignParentHor()
            bottomToBottom = constraintParentId
        }
    }

    /**
     * Each call logs exposure again, so rendering the same item twice reports it twice.
     */
    fun render(bookItem: InventoryBookItem) {
        this.bookItem = bookItem
        with(bookItem.book) {
            bookCover.renderCover(this)
            bookTitleTv.text = title
            authorTv.text = author
            ratingView.render(this, null, true)
            // 有推荐语时以加粗的 #推荐语# 作为简介前缀
            if (bookItem.recommend.isNotBlank()) {
                // For example, with recommend "Top" the text is "#Top# desc". The bold span runs
                // from 0 to 3+2=5, which covers "#Top#" but not the following space.
                introTv.text = SpannableString("#${bookItem.recommend}# ${bookItem.inventoryAddItem.description}").apply {
                    setSpan(StyleSpan(Typeface.BOLD), 0, bookItem.recommend.length + 2,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            } else {
                // A recommend that is empty or only whitespace takes this branch, so the text is
                // the description alone.
                introTv.text = bookItem.inventoryAddItem.description
            }
        }

        val bookId = bookItem.book.bookId
        BusLog.HomeDiscover.exposure_most_watched_book.reportWithBook(bookId)
        BusLog.HomeDiscover.exposure_most_watched_book_change.report()
    }
}
