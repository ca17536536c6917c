/*
 * A vertical layout that shows a page's summary in one face-capable text view, padded horizontally
 * and styled from the text paint PaintManager supplies. Assigning page replaces the summary text,
 * and textHeight reports that view's current height.
 */
package com.tencent.calvaza.reader.container.pageview

import org.jetbrains.anko.internals.AnkoInternals
import M4.j_2
import android.content.Context
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView

class StoryPayPageView(context: Context) : _QMUILinearLayout(context), PageViewInf, HeightWrapContentPageView {

    private val contentPaddingHorizontal: Int
    private val summaryText: QMUIQQFaceView

    override var actionHandler: PageViewActionDelegate? = null

    override var page = Page()
        set(value) {
            field = value
            // The initial Page() is stored straight into the field without running this setter, so
            // the summary view is only touched on later assignments, after init has created it.
            summaryText.text = value.summary
        }

    val textHeight: Int
        get() = summaryText.height

    init {
        contentPaddingHorizontal = j_2.c(getContext(), 20)

        orientation = VERTICAL
        setPadding(contentPaddingHorizontal, 0, contentPaddingHorizontal, 0)

        val textPaint = PaintManager.textPaint(false)
        // Build the view on this layout's context (no theme override) and attach it to this layout
        val view = WRQQFaceView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            setTextSize(textPaint.textSize.toInt())
            // Extra line spacing is half the font's line height, e.g. ascent -30 and descent 10
            // give 40 / 2 = 20 px.
            setLineSpace((((textPaint.descent() - textPaint.ascent()) / 2)).toInt())
        }
        AnkoInternals.addView(this, view)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        summaryText = view

        summaryText.setTextColor(ContextCompat.getColor(context, 2131099912))
        summaryText.typeface = textPaint.typeface
    }
}
