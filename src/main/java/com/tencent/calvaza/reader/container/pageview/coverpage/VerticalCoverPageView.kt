/*
 * Adds a reading-start arrow to the cover page, centred horizontally and 20 dp above the bottom
 * edge, and sets section padding of 40 dp at the top and 116 dp at the bottom.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R
import org.jetbrains.anko.dip

class VerticalCoverPageView(context: Context)
    : BaseCoverPageView(context, false) {

    /**
     * Loaded once on first use; if it comes back null, nothing is drawn.
     */
    private val arrowDrawawble: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context,
                R.drawable.icon_reading_start)
    }

    private fun drawArrow(canvas: Canvas) {
        arrowDrawawble?.let { arrow ->
            val width = arrow.intrinsicWidth
            val height = arrow.intrinsicHeight
            val bottomMargin = context.dip(20)
            val left = (canvas.width - width) / 2
            // For example, with a 1000 px canvas, a 48 px arrow and 20 dp equal to 40 px, top is
            // 1000 - 48 - 40 = 912.
            val top = canvas.height - height - bottomMargin
            arrow.setBounds(left, top, left + width, top + height)
            arrow.draw(canvas)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The children are drawn first so the arrow paints over them.
        super.dispatchDraw(canvas)
        drawArrow(canvas)
    }

    override val sectionPaddingBottom get() = context.dip(116)

    override fun initPadding(isLandscape: Boolean) {
        super.initPadding(isLandscape)
        sectionPaddingTop = context.dip(40)
    }
}
