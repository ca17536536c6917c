/*
 * Computes cover width, gap and column count for a grid of covers filling a container. Public
 * entry points subtract twice a margin from the app display or screen width to get the container
 * width. realCoverSize then picks getCoverSize1 at 820 dp or wider and getCoverSize2 otherwise.
 * Widths are sized including coverBgMargin on both sides, and that padding is removed from the
 * returned width. The resource values come from the shared application context when the object is
 * first used and stay fixed afterwards.
 */
package com.tencent.calvaza.util

import com.tencent.calvaza.R
import android.content.Context
import android.view.View
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.imgloader.Covers
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

object WRCoverSizeCalculator {

    const val MAX_SPAN_COUNT = 8
    const val MIN_SPAN_COUNT = 3

    private val context: Context
        get() = WRApplicationContext.sharedContext().applicationContext

    val coverBgMargin = context.dimen(com.tencent.calvaza.qr.R.dimen.book_cover_bg_margin)
    private val maxCoverWidth = Covers.Size.Large.width() + coverBgMargin * 2
    private val minCoverWidth = Covers.Size.Middle.width() + coverBgMargin * 2

    /**
     * Each padded cover carries coverBgMargin on both sides, so the visible gap between the covers
     * themselves stays at 20 dp.
     */
    private val minGap = context.dip(20) - coverBgMargin*2
    private val shelfMinGap = context.dip(20) - coverBgMargin*2
    private val margin =
        context.dimen(com.tencent.calvaza.eink.R.dimen.reader_recommend_page_paddingHorizontal) - coverBgMargin
    private val shelfMargin =
        context.dimen(R.dimen.home_tab_horizontal_padding) - coverBgMargin

    /**
     * Adding minGap lets n covers with n − 1 gaps be counted as n cover-plus-gap units. Example
     * with container 1000, minGap 20 and a max of 300: adjust 1020, width min(340 − 20, 300) =
     * 300, span 1020 / 320 = 3, gap (1000 − 900) / 2 = 50. Since width + gap is at most a third of
     * adjust, span is at least 3, so the gap divisor is never 0.
     */
    private fun getCoverSize1(containerWidth: Int, minGap: Int): WRCoverSize {
        val adjustWidth = containerWidth + minGap
        val coverWidth = (adjustWidth / 3 - minGap).coerceAtMost(maxCoverWidth)
        val spanCount =
            (adjustWidth / (coverWidth + minGap)).coerceAtMost(MAX_SPAN_COUNT)
        val gap = (containerWidth - spanCount * coverWidth) / (spanCount - 1)
        return WRCoverSize(coverWidth - coverBgMargin * 2, gap, spanCount)
    }

    /**
     * Fixes the column count first from the minimum width, clamped to 3..8, then widens the
     * covers. Example with container 1000, minGap 20 and a minimum of 200: span 1020 / 220 = 4,
     * width 255 − 20 = 235 if under the max, gap (1000 − 940) / 3 = 20.
     */
    private fun getCoverSize2(containerWidth: Int, minGap: Int): WRCoverSize {
        val adjustWidth = containerWidth + minGap

        val spanCount =
            (adjustWidth / (minCoverWidth + minGap))
                .coerceAtLeast(MIN_SPAN_COUNT)
                .coerceAtMost(MAX_SPAN_COUNT)
        val coverWidth = (adjustWidth / spanCount - minGap).coerceAtMost(maxCoverWidth)

        // Spreads the leftover width over span − 1 gaps; integer division drops any remainder
        // pixels.
        val gap = (containerWidth - spanCount * coverWidth) / (spanCount - 1)
        return WRCoverSize(coverWidth - coverBgMargin * 2, gap, spanCount)
    }

    private fun getCoverSizeForCompose(context: Context, margin: Int, minGap: Int): WRCoverSize {
        return realCoverSizeForCompose(context, QMUIDisplayHelper.getScreenWidth(context) - margin * 2, minGap)
    }

    private fun realCoverSize(view: View, containerWidth: Int, minGap: Int): WRCoverSize {
        val screenWidth = UIUtil.getAppDisplayWidth(view.context, view)
        val dp = screenWidth.toFloat() / view.resources.displayMetrics.density
        // Example: 2460 px at density 3 is 820 dp, so the wide layout getCoverSize1 is used.
        return if (dp >= 820F) {
            getCoverSize1(containerWidth, minGap)
        } else {
            getCoverSize2(containerWidth, minGap)
        }
    }

    /**
     * Same choice as realCoverSize, but it measures the full screen width from QMUIDisplayHelper
     * because no View is available.
     */
    private fun realCoverSizeForCompose(context: Context, containerWidth: Int, minGap: Int): WRCoverSize {
        val screenWidth = QMUIDisplayHelper.getScreenWidth(context)
        val dp = screenWidth.toFloat() / context.resources.displayMetrics.density
        return if (dp >= 820F) {
            getCoverSize1(containerWidth, minGap)
        } else {
            getCoverSize2(containerWidth, minGap)
        }
    }

    fun getCoverSize(view: View) = getCoverSize(view, margin, minGap)

    fun getCoverSizeWithMargin(view: View, margin: Int) = getCoverSize(view, margin, minGap)

    fun getShelfCoverSize(view: View) = getCoverSize(view, shelfMargin, shelfMinGap)

    fun getShelfCoverSizeForCompose(context: Context) = getCoverSizeForCompose(context, shelfMargin, shelfMinGap)

    /**
     * The caller supplies the container width directly; no margin is subtracted.
     */
    fun getCoverSize(view: View, containerWidth: Int): WRCoverSize {
        return realCoverSize(view, containerWidth, minGap)
    }

    private fun getCoverSize(view: View, margin: Int, minGap: Int): WRCoverSize {
        val screenWidth = UIUtil.getAppDisplayWidth(view.context, view)
        val containerWidth = screenWidth - margin * 2
        return realCoverSize(view, containerWidth, minGap)
    }
}
