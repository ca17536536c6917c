/*
 * Shows the book part of a review detail screen as a vertical stack of a chapter title, a quoted
 * passage or "来自" chapter line, a comics thumbnail item and a book summary layout. render picks
 * which of these are visible from review.type and whether the book is a comic, and turns the top
 * and bottom dividers on or off to match. calculateFontSize reads the reader's font setting once
 * during construction. refreshFontSize applies a caller-given pixel size to the title, the content
 * and the book layout.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.home.view.reviewitem.view.ComicsThumbsItemView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.UIUtil

import moai.core.utilities.string.StringExtention

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

/**
 * 书籍信息
 */
class ReviewDetailBookInfoView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : QMUILinearLayout(context, attrs) {

    /**
     * Horizontal inset shared by the title and content paddings and by the divider insets.
     */
    private val mPaddingHor = resources.getDimensionPixelSize(R.dimen.review_detail_padding_horizontal)
    private val separatorColor = ContextCompat.getColor(context, R.color.black_alpha_10)

    /**
     * Pixel size taken from the reader settings by calculateFontSize; it stays 17 when no storage
     * or setting is available.
     */
    private var fontSizeFollowReader = 17      // 阅读设置

    /**
     * Kotlin runs initializers in declaration order, so this block already sees mPaddingHor and
     * separatorColor. The child views below are created and added only after it runs, so they
     * stack in declaration order.
     */
    init {
        calculateFontSize()
        showDivider(true)
        orientation = LinearLayout.VERTICAL
        setPadding(0, dip(9), 0, 0)
    }

    // 章节名
    private val mChapterTitleView = EmojiconTextView(context).apply {
        setLineSpacing(dip(9).toFloat(), 1f)
        // The title size comes from a dimension resource in raw pixels, so it is not scaled again
        // as sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
                .getDimensionPixelSize(R.dimen.review_detail_book_quote_title_size).toFloat())
        setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
        setPadding(mPaddingHor, dip(19), mPaddingHor, 0)
    }.also { addView(it) }
    private val mBookContentTv = WRQQFaceView(context).apply {
        // The initial 16sp size goes through FontSizeManager.toFontSize inside fontAdaptive;
        // refreshFontSize later replaces it with the reader-based size.
        FontSizeManager.fontAdaptive(this) {
            setTextSize(FontSizeManager.toFontSize(sp(16)))
        }
        setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
        setLineSpace(dip(6))
        setParagraphSpace(dip(12))
        setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
        setPadding(mPaddingHor, dip(9), mPaddingHor, dip(13))
    }.also { addView(it) }
    // 漫画的内容信息，由 listItem 来实现
    private val mComicsItemView = ComicsThumbsItemView(context).apply {
        // Starts hidden and becomes visible only through the comic branch of render.
        visibility = View.GONE
        onlyShowTopDivider(0, 0, dimen(com.tencent.qbar.R.dimen.list_divider_height),
            ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
    }.also { addView(it) }
    // 书籍的信息简介
    private val mBookLayout = ReviewDetailBookLayout(context).also { addView(it) }

    var listener: ActionListener? = null

    private fun calculateFontSize() {
        ReaderSQLiteStorage.sharedInstance()?.setting?.let { setting ->
            val fontSize = if (setting.fontSize in 0..11) {
                setting.fontSize
            } else {
                0
            }
            // The result is the reader size minus 3dp, but never below 14. For example, a 20px
            // reader size with dip(3)=9 gives 11, which is raised to 14.
            fontSizeFollowReader = (FontSizeService.getFontSizeInPx(fontSize, false) - dip(3)).coerceAtLeast(14)
        }
    }

    private fun renderBook(review: ReviewWithExtra) {
        mBookLayout?.visibility = View.VISIBLE
        mBookLayout?.render(review.book)
    }

    /*
    * 渲染划线内容
    * */
    private fun renderBookContent(review: ReviewWithExtra) {
        // With no quote text, this becomes "来自 " plus the chapter title, an empty string when the
        // title is empty, or null when there is no title; otherwise it is the formatted quote.
        var content: String? =
                if (review.abs.isNullOrEmpty()) {
                    // 来自章节名
                    ReviewUIHelper.getChapterTitle(context, review)?.let {
                        if (it.isNotEmpty()) {
                            "来自 ${StringExtention.replaceObjcharater(it)}"
                        } else {
                            it
                        }
                    }
                } else {
                    // 划线内容
                    val quoteContent = UIUtil.formatParagraphString(review.abs, false)
                    StringExtention.replaceObjcharater(quoteContent)
                }
        
        // Both null and empty content hide the view rather than showing a blank area.
        if (!content.isNullOrEmpty()) {
            mBookContentTv?.visibility = View.VISIBLE
            mBookContentTv?.text = content
        } else {
            mBookContentTv?.visibility = View.GONE
        }
    }

    /*
    * 渲染章节名
    * */
    private fun renderChapterTitle(review: ReviewWithExtra) {
        val chapterTitle = ReviewUIHelper.getChapterTitle(context, review)
        // A null or empty title hides the title row.
        if (chapterTitle.isNullOrEmpty()) {
            mChapterTitleView?.visibility = View.GONE
        } else {
            mChapterTitleView?.text = chapterTitle
            mChapterTitleView?.visibility = View.VISIBLE
        }
    }

    /**
     * With true, both dividers are inset by mPaddingHor on each side; with false, they get zero
     * insets and zero height.
     */
    private fun showDivider(showDivider: Boolean) {
        if (showDivider) {
            updateTopDivider(mPaddingHor, mPaddingHor, dimen(com.tencent.qbar.R.dimen.list_divider_height), separatorColor)
            updateBottomDivider(mPaddingHor, mPaddingHor, dimen(com.tencent.qbar.R.dimen.list_divider_height), separatorColor)
        } else {
            updateTopDivider(0, 0, 0, separatorColor)
            updateBottomDivider(0, 0, 0, separatorColor)
        }
    }

    fun hideContent() {
        mBookContentTv?.visibility = View.GONE
    }

    fun hideTopDivider() {
        updateTopDivider(0, 0, 0, separatorColor)
    }

    /**
     * Sizes of zero or less are ignored. The title is drawn one dip larger than the quote, and the
     * book layout gets the same value.
     */
    fun refreshFontSize(fontSizeFollowReader: Int) {
        if (fontSizeFollowReader > 0) {
            FontSizeManager.fontAdaptive(mChapterTitleView) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader + dip(1)).toFloat())
            }
            FontSizeManager.fontAdaptive(mBookContentTv) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader).toFloat())
            }
            mBookLayout.refreshFontSize(fontSizeFollowReader)
        }
    }

    fun render(review: ReviewWithExtra?, topHasContextText: Boolean = false) {
        // A missing review or book hides the title, the content and the book layout; this branch
        // leaves the comics item's visibility as it was.
        if (review == null || review.book == null) {
            mChapterTitleView?.visibility = View.GONE
            mBookContentTv?.visibility = View.GONE
            mBookLayout?.visibility = View.GONE
            return
        }

        val book = review.book ?: return

        // For a comic book whose review type is not 4, only the comics item is shown and the
        // dividers are collapsed.
        if (review.type != 4 && BookHelper.isComicBook(book)) {
            mComicsItemView.displayData(review)
            mComicsItemView?.visibility = View.VISIBLE
            mChapterTitleView?.visibility = View.GONE
            mBookContentTv?.visibility = View.GONE
            mBookLayout?.visibility = View.GONE
            showDivider(false)
            return
        }

        showDivider(true)
        // Only type 21 shows the chapter title row. If such a review has no quote, the content
        // line repeats the title as "来自 …".
        if (review.type == 21) {
            // 渲染章节名
            renderChapterTitle(review)
            // 渲染划线内容
            renderBookContent(review)
            // 渲染书信息
            renderBook(review)
        } else {
            // Other types hide the title row but still render the quote or chapter line and the
            // book layout.
            mChapterTitleView?.visibility = View.GONE
            renderBookContent(review)
            renderBook(review)
        }
    }

    interface ActionListener {
        fun onClickBookContentQuote()
        fun onClickBookInfo(book: Book)
    }
}
