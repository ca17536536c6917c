/*
 * Builds one rank-list category card: a fixed-height title strip with an optional cover image over
 * a diagonal gradient, and below it up to three book rows. The init block builds the view tree
 * once. render can run again for each category: it reloads the title image, replaces the gradient,
 * clears BooksAdapter and re-adds the books. BooksAdapter creates each row as a
 * BookStoreRankListItemBookItemView inside the books container and fills it in bind with rank,
 * cover, title and author.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.f_2
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.store.view.ChartIndexView
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.UIGlobal
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.base.RatioImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.imgloader.CoverTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.c_2

/**
 * Wires a ranked-category card together.
 */
class BookStoreRankListScrollStyleItemView(context: Context) : _WRLinearLayout(context) {
    private lateinit var mTitleImageView: ImageView
    /**
     * Receives a new gradient background on every render.
     */
    private val mTitleContainer: FrameLayout
    private val mBooksConainerView: LinearLayout
    private val mBooksAdapter: BooksAdapter

    init {
        orientation = VERTICAL
        setRadiusAndShadow(h.b(context, 12), h.b(context, UIGlobal.sShadowElevation), UIGlobal.sShadowAlpha)
        setBorderWidth(h.a(context, R.dimen.list_divider_height))
        setBorderColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_separator_for_bar))
        setShowBorderOnlyBeforeL(true)
        val contentBg = androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.list_bg)
        setBackgroundColor(contentBg)

        val anko = org.jetbrains.anko.j.a.a
        val titleContainer: _FrameLayout = c_2.e_4.a().invoke(anko.a(anko.a(this), 0))
        val titleImageView = RatioImageView(anko.a(anko.a(titleContainer), 0))
        // The initial width-to-height ratio is 4 (240 / 60). It stays that way until a loaded
        // bitmap sets its own ratio in render.
        titleImageView.ratio = 240.0f / 60
        anko.a(titleContainer, titleImageView)
        // wrap_content width and match_parent height inside the strip.
        titleImageView.layoutParams = FrameLayout.LayoutParams(-2, -1)
        mTitleImageView = titleImageView
        anko.a(this, titleContainer)
        titleContainer.layoutParams = LinearLayout.LayoutParams(-1, h.b(context, 60))
        mTitleContainer = titleContainer

        val booksContainer: _LinearLayout = c_2.e_4.b().invoke(anko.a(anko.a(this), 0))
        booksContainer.orientation = LinearLayout.VERTICAL
        booksContainer.clipChildren = false
        anko.a(this, booksContainer)
        // A zero height with weight 1 makes the books area take whatever height is left below the
        // title strip.
        booksContainer.layoutParams = LinearLayout.LayoutParams(-1, 0).apply {
            weight = 1f
        }
        mBooksConainerView = booksContainer

        mBooksAdapter = BooksAdapter(mBooksConainerView)
    }

    fun render(category: Category, imageFetcher: ImageFetcher) {
        val ranklistCover = category.ranklistCover
        val cover = ranklistCover?.cover
        // isNullOrEmpty also covers a null ranklistCover, because cover is then null too.
        if (!cover.isNullOrEmpty()) {
            mTitleImageView.visibility = View.VISIBLE
            imageFetcher.getOriginal(cover, object : ImageViewTarget(mTitleImageView) {
                override fun renderBitmap(imageView: ImageView, bitmap: Bitmap?) {
                    super.renderBitmap(imageView, bitmap)
                    // A 480×120 bitmap gives a ratio of 4.0. Null bitmaps and bitmaps with a zero
                    // dimension are skipped, which avoids dividing by zero.
                    if (imageView is RatioImageView && bitmap != null && bitmap.width > 0 && bitmap.height > 0) {
                        imageView.ratio = bitmap.width.toFloat() / bitmap.height.toFloat()
                    }
                }
            })
        } else {
            // Only the image is hidden. The strip keeps its fixed height and its gradient.
            mTitleImageView.visibility = View.GONE
        }

        mTitleContainer.background = GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.TL_BR
            // Any exception from Color.parseColor, such as a missing or malformed color string,
            // replaces both colors with the defaults, even if only one of them failed.
            val colors = try {
                val STTime = category.ranklistCover?.bgColor ?: ""
                val EDTime = category.ranklistCover?.blurBgColor ?: ""
                intArrayOf(
                        Color.parseColor(STTime),
                        Color.parseColor(EDTime)
                )
            } catch (e: Exception) {
                intArrayOf(
                        androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg1),
                        androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg2)
                )
            }
            setColors(colors)
        }

        // Set before the rows are added, so that bind can load covers.
        mBooksAdapter.imageFetcher = imageFetcher
        // Clearing first stops books from an earlier render from piling up. The loop adds at most
        // the first three books, and fewer if the list is shorter.
        mBooksAdapter.clear()
        category.books.take(3).forEachIndexed { _, book ->
            mBooksAdapter.addItem(book)
        }
        mBooksAdapter.setup()
    }

    class BooksAdapter(parentView: ViewGroup) : f_2<Book, BookStoreRankListItemBookItemView>(parentView) {

        var imageFetcher: ImageFetcher? = null

        /**
         * index is zero-based, so the first book is shown as rank 1. The safe call skips loading
         * the cover while imageFetcher is null.
         */
        override fun bind(book: Book, itemView: BookStoreRankListItemBookItemView, index: Int) {
            itemView.indexTextView.setIndex(index + 1)
            imageFetcher?.getCover(book.cover, Covers.Size.Small,
                    CoverTarget(itemView.bookCoverView.coverView).enableFadeIn(true))
            itemView.bookTitleView.text = book.title
            itemView.bookAuthorView.text = book.author
        }

        override fun createView(parentView: ViewGroup): BookStoreRankListItemBookItemView {
            return BookStoreRankListItemBookItemView(parentView.context).apply {
                // Full width and wrap_content height. Each row has a top margin of h.b(context,
                // 18), which also spaces the first row away from the title strip.
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    topMargin = h.b(context, 18)
                }
            }
        }
    }

    /**
     * A row with the rank index at the left, a fixed-size cover after it, and the title and author
     * stacked to the right of the cover.
     */
    class BookStoreRankListItemBookItemView(context: Context) : _WRConstraintLayout(context) {
        var indexTextView: ChartIndexView
        var bookCoverView: BookCoverView
        var bookTitleView: WRTextView
        var bookAuthorView: WRTextView

        init {
            val anko = org.jetbrains.anko.j.a.a
            val indexView = ChartIndexView(anko.a(anko.a(this), 0))
            indexView.id = p.a()
            indexView.setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_gray_0))
            indexView.setTextSize(com.qmuiteam.qmui.util.e_2.a(context, 16))
            indexView.setMinLength(2)
            anko.a(this, indexView)
            val indexParams = ConstraintLayout.LayoutParams(-2, -2)
            indexParams.leftToLeft = 0
            indexParams.leftMargin = h.b(context, 16)
            indexParams.topToTop = 0
            indexParams.bottomToBottom = 0
            indexView.layoutParams = indexParams
            indexTextView = indexView
            // Disabled so that children, such as the index or the cover, can draw outside this
            // row's bounds.
            clipChildren = false

            val coverView = BookCoverView(anko.a(anko.a(this), 0))
            coverView.id = View.generateViewId()
            anko.a(this, coverView)
            // The cover is h.b(context, 40) wide and h.b(context, 58) high, starts h.b(context,
            // 44) from the left, and is centred vertically.
            val coverParams = ConstraintLayout.LayoutParams(h.b(context, 40), h.b(context, 58))
            coverParams.leftToLeft = 0
            coverParams.leftMargin = h.b(context, 44)
            coverParams.topToTop = 0
            coverParams.bottomToBottom = 0
            coverView.layoutParams = coverParams
            bookCoverView = coverView

            // Both ids are created up front because the title's constraints point to the author's
            // id before the author view exists.
            val bookTitleId = View.generateViewId()
            val bookAuthorId = View.generateViewId()
            val titleView = WRTextView(anko.a(anko.a(this), 0))
            titleView.id = bookTitleId
            titleView.setSingleLine(true)
            titleView.ellipsize = TextUtils.TruncateAt.END
            titleView.setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_gray_0))
            titleView.textSize = 13f
            anko.a(this, titleView)
            // A width of 0 means match-constraints. The title spans from the cover's right edge to
            // the parent's right edge, so long text is ellipsized rather than overflowing.
            val titleParams = ConstraintLayout.LayoutParams(0, -2)
            titleParams.leftToRight = bookCoverView.id
            titleParams.leftMargin = h.b(context, 14)
            titleParams.rightToRight = 0
            titleParams.topToTop = 0
            titleParams.bottomToTop = bookAuthorId
            // Together with bottomToTop here and the author's topToBottom, this forms a packed
            // vertical chain (style 2). Title and author sit together and are centred vertically
            // in the row.
            titleParams.verticalChainStyle = 2
            titleView.layoutParams = titleParams
            bookTitleView = titleView

            val authorView = WRTextView(anko.a(anko.a(this), 0))
            authorView.id = bookAuthorId
            authorView.setSingleLine(true)
            authorView.ellipsize = TextUtils.TruncateAt.END
            authorView.setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_gray_5))
            authorView.textSize = 12f
            anko.a(this, authorView)
            val authorParams = ConstraintLayout.LayoutParams(0, -2)
            // Aligning the author to the title's left edge gives it the same offset from the
            // cover.
            authorParams.leftToLeft = bookTitleId
            authorParams.rightToRight = 0
            authorParams.topToBottom = bookTitleId
            // The only gap inside the packed chain, between title and author.
            authorParams.topMargin = h.b(context, 4)
            authorParams.bottomToBottom = 0
            authorView.layoutParams = authorParams
            bookAuthorView = authorView
        }
    }
}
