/*
 * A rounded, shadowed and bordered square card for one rank-list category: a title image across
 * the top and two overlapping book covers below it at the right edge. The init block builds the
 * view tree once and keeps the title view and the cover views in fields that render later fills.
 * render loads the category's title image, changing its ratio to match the loaded bitmap, and
 * loads covers for books picked at random. onMeasure makes the height equal to the width, so the
 * card is square at whatever width its column gives it.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.UIGlobal
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.RatioImageView
import com.tencent.calvaza.ui.imgloader.CoverTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

@Suppress("LeakingThis")
internal class BookStoreRankListItemView(context: Context) : _WRConstraintLayout(context) {
    /**
     * Holds the two covers made in init, in the order they were added; render fills them by index.
     */
    private val bookCoverViews = mutableListOf<BookCoverView>()
    /**
     * Assigned in init before the covers are created, because their constraints use its id.
     */
    private lateinit var mTitleImageView: RatioImageView

    init {
        setRadiusAndShadow(context.dip(12), context.dip(UIGlobal.sShadowElevation), UIGlobal.sShadowAlpha)
        setBorderWidth(context.getResources().getDimensionPixelSize(R.dimen.list_divider_height))
        setBorderColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_separator_for_bar))
        setShowBorderOnlyBeforeL(false)
        backgroundColor = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.list_bg)
        // Clipping is turned off so the second cover, which has a negative right margin, can be
        // drawn past this layout's edge.
        ankoView({ _WRConstraintLayout(it) }, 0) {
            clipChildren = false
            clipToPadding = false
            mTitleImageView = ankoView({ RatioImageView(it) }, 0) {
                // A generated id is needed so the covers can be constrained with topToBottom.
                id = QMUIViewHelper.generateViewId()
                // The ratio starts at 162:60 for the 60dp-high title, and render replaces it with
                // the loaded bitmap's own width-to-height ratio.
                ratio = 162F / 60F
            }.lparams(wrapContent, context.dip(60)) {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            }
            bookCoverViews.add(ankoView({ BookCoverView(it) }, 0) {
            }.lparams(context.dip(96), context.dip(139)) {
                // The first cover sits 26dp in from the right and 32dp below the title.
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                rightMargin = context.dip(26)
                topToBottom = mTitleImageView.id
                topMargin = context.dip(32)
            })
            bookCoverViews.add(ankoView({ BookCoverView(it) }, 0) {
            }.lparams(context.dip(96), context.dip(139)) {
                // The second cover sits higher, 8dp below the title, and 2dp past the right edge.
                // It is drawn over the first cover because it is added later.
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                rightMargin = -context.dip(2)
                topToBottom = mTitleImageView.id
                topMargin = context.dip(8)
            })
        }.lparams(matchParent, matchParent)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        /* 高度取宽度的大小 */
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // The width spec's size and mode are reused for the height, so an EXACTLY 160px width also
        // gives an EXACTLY 160px height.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), widthMode))
    }

    fun render(category: Category, imageFetcher: ImageFetcher) {
        val rankListCover = category.ranklistCover
        val coverUrl = rankListCover?.newcover
        // With no ranklistCover, or an empty newcover, the title image is not touched, and a
        // recycled card keeps its earlier image.
        if (!coverUrl.isNullOrEmpty()) {
            imageFetcher.getOriginal(coverUrl, object : ImageViewTarget(mTitleImageView) {
                override fun renderBitmap(imageView: ImageView, bitmap: Bitmap?) {
                    super.renderBitmap(imageView, bitmap)
                    if (imageView is RatioImageView) {
                        // Bitmaps that are null or have a zero size are skipped so the division
                        // cannot fail. A 324×120 bitmap gives a ratio of 2.7.
                        if (bitmap != null && bitmap.width > 0 && bitmap.height > 0) {
                            imageView.ratio = bitmap.width.toFloat() / bitmap.height.toFloat()
                        }
                    }
                }
            })
        }
        // The list is shuffled on every render, so the same category can show different books each
        // time it is bound. Only as many books as there are covers are kept.
        val bookList = category.books.shuffled().take(bookCoverViews.size)
        bookCoverViews.forEachIndexed { index, bookCoverView ->
            bookList.getOrNull(index)?.let {
                // If the category has fewer books than there are covers, getOrNull skips the extra
                // covers and no load is requested for them.
                imageFetcher.getCover(it.cover, Covers.Size.Large, CoverTarget(bookCoverView.coverView))
            }
        }
    }

}
