/*
 * Shows an annotation text in a bordered container between an up and a down arrow image, stacked
 * vertically. After inflation it turns on web-URL auto-linking, gives the container a black border
 * and gives the arrows negative margins so they overlap that border, while a custom drawing order
 * decides which child paints over which.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.text.util.Linkify
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.bindView

class ReaderAnnotationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : _QMUILinearLayout(context, attrs, defStyleAttr) {
    private val contentContainer: QMUIFrameLayout by bindView(com.tencent.qbar.R.id.container)
    val annotationTextView: QMUILinkTextView by bindView(R.id.annotation_content)

    val upArrowView: ImageView by bindView(R.id.annotation_arrow_up)
    val downArrowView: ImageView by bindView(R.id.annotation_arrow_down)

    init {
        orientation = LinearLayout.VERTICAL
        // Without this, the getChildDrawingOrder override below is never consulted.
        setChildrenDrawingOrderEnabled(true)
    }

    /**
     * Maps drawing step i to a child index. If the children are up arrow, container, down arrow,
     * step 0 draws the container, step 1 the up arrow and step 2 the down arrow, so both arrows
     * paint over the border.
     */
    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        if (getChildAt(i) === contentContainer) {
            return 0
        } else if (getChildAt(i) === upArrowView) {
            return 1
        }
        return super.getChildDrawingOrder(childCount, i)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        annotationTextView.setAutoLinkMaskCompat(Linkify.WEB_URLS)

        // Pull the arrows over the container border with negative margins
        val p1 = upArrowView.layoutParams as LinearLayout.LayoutParams
        // The negative bottom margin pulls the following child up under the arrow by the border
        // offset.
        p1.bottomMargin = -resources.getDimensionPixelSize(R.dimen.border_width_offset)
        val p2 = downArrowView.layoutParams as LinearLayout.LayoutParams
        p2.topMargin = -resources.getDimensionPixelSize(R.dimen.border_width_offset)

        contentContainer.borderColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
        contentContainer.borderWidth = resources.getDimensionPixelSize(com.tencent.qbar.R.dimen.border_width)

        FontSizeManager.fontAdaptive(annotationTextView) {
            textSize = FontSizeManager.toFontSize(16f)
        }
    }
}
