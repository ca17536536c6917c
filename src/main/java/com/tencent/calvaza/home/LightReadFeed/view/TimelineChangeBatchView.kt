/*
 * Builds a fixed-height horizontal row with a centered blue "change batch" label and a small
 * loading spinner placed just to its right, inside a full-size relative layout. Callers show or
 * hide the spinner with toggleLoadding, and every doRender hides it again, so a newly bound row
 * starts in the idle state.
 */
package com.tencent.calvaza.home.LightReadFeed.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.LightReadFeed.model.LightLineData
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.util.imgloader.ImageFetcher

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.wrapContent

class TimelineChangeBatchView(context: Context) : TimelineBaseItemView(context, null) {

    lateinit var loadingView: QMUILoadingView
    lateinit var refreshTv: WRTextView

    init {
        setOrientation(LinearLayout.HORIZONTAL)
        refreshTv = WRTextView(context).apply {
            setText(R.string.change_batch)
            setTextColor(ContextCompat.getColor(context, R.color.config_color_blue))
            textSize = 14f
            // A generated id is required because the spinner's RIGHT_OF rule below refers to this
            // id, and a view without an id cannot be used as a rule anchor.
            id = QMUIViewHelper.generateViewId()
        }
        relativeLayout {
            // Only the label is centered, and the spinner hangs off its right edge, so the label
            // stays centered whether or not the spinner is showing.
            addView(refreshTv, RelativeLayout.LayoutParams(wrapContent, wrapContent).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })
            //init loadding
            val outerLength = dip(16)
            val outerColor = ContextCompat.getColor(context, R.color.loading_color)
            // The spinner is 16dp across and uses loading_color.
            loadingView = QMUILoadingView(context, outerLength, outerColor)
            addView(loadingView, RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftMargin = dip(5)
                addRule(RelativeLayout.RIGHT_OF, refreshTv.id)
                addRule(RelativeLayout.CENTER_VERTICAL)
            })
            // The relative layout fills the row, so CENTER_IN_PARENT centers the label across the
            // row's full width and its 44dp height.
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
        }
        onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, R.color.config_color_separator_lighten))
    }

    /**
     * When showing, the spinner is made visible before its animation starts; when hiding, the
     * animation stops before the view is set to GONE, so no animation keeps running on a hidden
     * view.
     */
    fun toggleLoadding(show: Boolean) {
        if (show) {
            loadingView.visibility = View.VISIBLE
            loadingView.start()
        } else {
            loadingView.stop()
            loadingView.visibility = View.GONE
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed through, but the parent's height spec is replaced by exactly
        // 44dp, so the row height never depends on its content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(QMUIDisplayHelper.dp2px(context, 44), MeasureSpec.EXACTLY))
    }

    override fun doRender(data: LightLineData?, fetcher: ImageFetcher?, width: Int) {
        toggleLoadding(false)
    }
}
