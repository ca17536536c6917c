/*
 * Draws one row of the demo list: a grey title above a container that holds the row's demo view
 * when the item is expanded. render() is called on each bind. It records the position that the
 * adapter's click handler reads, and for expanded items it builds a new demo view and calls
 * render() on it if it implements DemoViewInf.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.arch.dp
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.ui._WRLinearLayout

import org.jetbrains.anko._FrameLayout

class ExpandItemView(context: Context) : _WRLinearLayout(context) {

    private val titleView: WRTextView
    private val demoViewContainer: FrameLayout

    var expandView: View? = null
    /**
     * Adapter position from the last render(); it is read at click time because rows are recycled.
     */
    var pos = 0

    init {
        orientation = LinearLayout.VERTICAL
        setPadding(getContext().dp(20), getContext().dp(16), getContext().dp(20), getContext().dp(16))

        setBackgroundColor(ContextCompat.getColor(context, R.color.config_color_white))
        setUseThemeGeneralShadowElevation()

        titleView = WRTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_2))
            textSize = 14f
            addView(this, LinearLayout.LayoutParams(-1, -2))
        }
        demoViewContainer = _FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                topMargin = getContext().dp(20)
            }
            this@ExpandItemView.addView(this)
        }
    }

    fun render(data: UIListItemData, pos: Int) {
        this.pos = pos
        titleView.text = data.title
        if (data.isExpand) {
            demoViewContainer.visibility = VISIBLE
            // Each bind replaces the old demo view with a fresh instance, so rebinding resets its
            // state; a null instance leaves the container empty but visible.
            demoViewContainer.removeAllViews()
            expandView = data.getExpandViewInstance(context)
            expandView?.let {
                demoViewContainer.addView(it, -1, -2)
                if (it is DemoViewInf) {
                    it.render()
                }
            }
        } else {
            demoViewContainer.visibility = GONE
        }
    }

}
