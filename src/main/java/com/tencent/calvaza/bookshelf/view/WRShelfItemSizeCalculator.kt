/*
 * Computes pixel widths, heights, per-row counts and gaps for book grid items from dimension and
 * integer resources and the value of e_2.e(context). An instance splits what is left after padding
 * and gaps evenly over coverCount columns. The companion caches one instance for the bookshelf and
 * one for the bookstore, and rebuilds each when e_2.e(context) differs from the value captured at
 * construction. The static helpers compute a three-column width capped by e_2.a(context, 110), a
 * height from that width, the item count per row and the gap between items, reading resources
 * again on every call.
 */
package com.tencent.calvaza.bookshelf.view

import android.annotation.SuppressLint
import android.content.Context

import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.eink.R

class WRShelfItemSizeCalculator(private val context: Context, var gap: Int, var horizontalPadding: Int, var coverCount: Int) {
    /**
     * Captured once at construction and read only by the companion to detect a stale cached
     * instance; itemWidth calls e_2.e again instead.
     */
    private var screenWidth = e_2.e(context)

    fun itemWidth(): Int {
        // With 1080 from e_2.e, padding 40, gap 20 and 4 covers: (1080 - 80 - 60) / 4 = 235.
        // Integer division drops any remainder.
        return (e_2.e(this.context) - (this.horizontalPadding * 2) - ((this.coverCount - 1) * this.gap)) / this.coverCount
    }

    companion object {
        /**
         * The cached instances are built with the application context, not the caller's context.
         */
        @SuppressLint("StaticFieldLeak")
        private var mBookshelfDefaultCalculator: WRShelfItemSizeCalculator? = null
        @SuppressLint("StaticFieldLeak")
        private var mBookstoreDefaultCalculator: WRShelfItemSizeCalculator? = null

        /**
         * This gives the width when columns items share containerWidth with minSpacing between
         * neighbours. For example, 1000, 20 and 3 give 1020 / 3 - 20 = 320, which is then capped
         * at maxWidth.
         */
        private fun itemWidth(containerWidth: Int, minSpacing: Int, columns: Int, maxWidth: Int): Int {
            val width = (containerWidth + minSpacing) / columns - minSpacing
            return if (width > maxWidth) maxWidth else width
        }

        fun bookshelfDefaultCalculator(context: Context): WRShelfItemSizeCalculator {
            // The instance is rebuilt when nothing is cached or when e_2.e(context) no longer
            // matches the stored screenWidth. Otherwise the cached instance is returned unchanged.
            if (mBookshelfDefaultCalculator == null || mBookshelfDefaultCalculator!!.screenWidth != e_2.e(context)) {
                // The gap has book_cover_bg_margin removed for both neighbouring covers, and the
                // padding has it removed for one side.
                val bookshelfGridHorizontalGap = (context.getResources().getDimensionPixelSize(R.dimen.bookshelf_item_gap_horizontal) - (context.getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.book_cover_bg_margin) * 2)) + 0
                val bookshelfHorizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.bookshelf_padding_horizontal) - context.getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.book_cover_bg_margin)
                val bookshelfColumnCount = context.getResources().getInteger(R.integer.bookshelf_grid_spanCount)
                mBookshelfDefaultCalculator = WRShelfItemSizeCalculator(context.getApplicationContext(), bookshelfGridHorizontalGap, bookshelfHorizontalPadding, bookshelfColumnCount)
            }
            return mBookshelfDefaultCalculator!!
        }

        fun bookstoreDefaultCalculator(context: Context): WRShelfItemSizeCalculator {
            // Follows the same caching rule as the bookshelf instance, using bookstore resources.
            if (mBookstoreDefaultCalculator == null || mBookstoreDefaultCalculator!!.screenWidth != e_2.e(context)) {
                val bookstoreHorizontalBookGap = (context.getResources().getDimensionPixelSize(R.dimen.bookstore_bookItem_horizontalBooks_gap) - (context.getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.book_cover_bg_margin) * 2)) + 0
                val bookstoreHorizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.bookstore_horizontal_padding) - context.getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.book_cover_bg_margin)
                val bookstoreHorizontalBookColumnCount = context.getResources().getInteger(R.integer.bookstore_bookItemCount_horizontalBooks)
                mBookstoreDefaultCalculator = WRShelfItemSizeCalculator(context.getApplicationContext(), bookstoreHorizontalBookGap, bookstoreHorizontalPadding, bookstoreHorizontalBookColumnCount)
            }
            return mBookstoreDefaultCalculator!!
        }

        fun shelfItemWidth(context: Context): Int {
            val screenWidth = e_2.e(context)
            val minSpacing = context.getResources().getDimensionPixelSize(R.dimen.book_grid_item_minSpacing) - (context.getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.book_cover_bg_margin) * 2)
            // Always three columns within the width left after book_grid_padding_horizontal on
            // both sides, capped by e_2.a(context, 110).
            return itemWidth(screenWidth - (context.getResources().getDimensionPixelSize(R.dimen.book_grid_padding_horizontal) * 2), minSpacing, 3, e_2.a(context, 110))
        }

        fun shelfItemHeight(context: Context): Int {
            val width = shelfItemWidth(context)
            // Width 278 gives 278 / 0.6948052 ≈ 400.1, which truncates to 400; the title addon is
            // then added.
            return (width.toFloat() / 0.6948052f).toInt() + context.getResources().getDimensionPixelSize(R.dimen.book_grid_item_height_bookTitle_addon)
        }

        fun shelfItemCountInEachRow(context: Context): Int {
            val totalWidth = e_2.e(context) - (context.getResources().getDimensionPixelSize(R.dimen.bookshelf_padding_horizontal) * 2)
            val minSpacing = context.getResources().getDimensionPixelSize(R.dimen.book_grid_item_minSpacing)
            // Counts how many items of shelfItemWidth fit with the full minSpacing between them.
            // For example, total 1000, spacing 20 and width 300 give 1020 / 320 = 3.
            return (totalWidth + minSpacing) / (minSpacing + shelfItemWidth(context))
        }

        fun shelfItemGap(context: Context): Int {
            val totalWidth = e_2.e(context) - (context.getResources().getDimensionPixelSize(R.dimen.book_grid_padding_horizontal) * 2)
            val itemCountInEachRow = shelfItemCountInEachRow(context)
            // Spreads the width left over after the items across the spaces between them. For
            // example, total 1000, width 300 and 3 items give (1000 - 900) / 2 = 50.
            return (totalWidth - (shelfItemWidth(context) * itemCountInEachRow)) / (itemCountInEachRow - 1)
        }
    }
}
