/*
 * Draws the current hour-and-minute text in the reader footer and keeps a battery item refreshed
 * alongside it. The text starts at the page content's left margin plus the padding delta, on the
 * same baseline as the page number. Each constructor builds the battery item with a generated id
 * and no padding, sets the text, then calls updateTime. updateTime recomputes the text,
 * re-measures and lays out the battery item, and invalidates so onDraw repaints with the shared
 * footer paint. updateFontStyle only invalidates, so a changed footer paint is picked up on the
 * next draw.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.storage.setting.PagePaddingManager
import com.tencent.calvaza.topstatusbar.itemview.battery.TopStatusBatteryItem
import com.tencent.calvaza.util.DateUtil
import java.util.Date

class ReaderTimeView : View {
    private val scale = 0.6f
    /**
     * Formatted time string; rewritten by updateTime and read by onDraw.
     */
    private var mText: String
    private val batteryItem: TopStatusBatteryItem

    constructor(context: Context) : super(context) {
        this.batteryItem = TopStatusBatteryItem(context).apply {
            id = QMUIViewHelper.generateViewId()
            setPadding(0, 0, 0, 0)
        }
        // mText has no initializer, so each constructor must assign it; updateTime two lines later
        // recomputes it from a fresh Date anyway.
        mText = DateUtil.getFormat_HHmm_auto(context, Date())
        batteryItem.renderForReader()
        updateTime()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.batteryItem = TopStatusBatteryItem(context).apply {
            id = QMUIViewHelper.generateViewId()
            setPadding(0, 0, 0, 0)
        }
        mText = DateUtil.getFormat_HHmm_auto(context, Date())
        batteryItem.renderForReader()
        updateTime()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.batteryItem = TopStatusBatteryItem(context).apply {
            id = QMUIViewHelper.generateViewId()
            setPadding(0, 0, 0, 0)
        }
        mText = DateUtil.getFormat_HHmm_auto(context, Date())
        batteryItem.renderForReader()
        updateTime()
    }

    /**
     * Refreshes the battery item's time and charging state before measuring, so its size reflects
     * the new content; UNSPECIFIED specs let it take its own preferred size, laid out at the
     * origin.
     */
    private fun renderBattery() {
        this.batteryItem.apply {
            val widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            refreshTime()
            showCharging()
            measure(widthMeasureSpec, heightMeasureSpec)
            layout(0, 0, measuredWidth, measuredHeight)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // Adding the padding delta to the content margin lines the time up with the left edge of
        // the page text.
        var pageX: Float = (PageView.getContentLeftMargin(this) + PagePaddingManager.pagePaddingSizeDelta).toFloat()
        // Shares the page-number baseline so both footer texts sit on one line.
        val pageY: Float = PageView.getPageNumBaseline(context, this)

        // footer
        val footerPaint: TextPaint = PaintManager.footerPaint
        footerPaint.measureText(mText ?: "")
        canvas?.drawText(mText ?: "", pageX, pageY, PaintManager.footerPaint)
    }

    fun updateFontStyle() {
        invalidate()
    }

    /**
     * Reads the clock again on every call, so the shown time is only as fresh as the last call.
     */
    fun updateTime() {
        mText = DateUtil.getFormat_HHmm_auto(context, Date())
        renderBattery()
        invalidate()
    }
}
