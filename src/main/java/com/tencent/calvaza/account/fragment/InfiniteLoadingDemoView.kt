/*
 * Builds a demo screen with two rows. The first row holds four InfiniteLoadingView instances with
 * different sizes and colors. The second row holds three text buttons that start, stop, or show
 * and hide all of those views at once. Every loading view is added to `list` during init, so the
 * click listeners, which run later, can reach each one.
 */
package com.tencent.calvaza.account.fragment

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.InfiniteLoadingView
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class InfiniteLoadingDemoView(context: Context) : _QMUILinearLayout(context), DemoViewInf {

    init {
        // The button listeners capture this list, so only loading views added to it here respond
        // to the buttons.
        val list = mutableListOf<InfiniteLoadingView>()
        orientation = LinearLayout.VERTICAL
        linearLayout {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val w = InfiniteLoadingView(context).apply {
                list.add(this)
            }
            // -2 is WRAP_CONTENT for both width and height, so this view takes its own measured
            // size, while the others get fixed dip sizes.
            addView(w, -2, -2)

            InfiniteLoadingView(context).apply {
                list.add(this)
            }.also { addView(it, dip(40), dip(25)) }

            InfiniteLoadingView(context).apply {
                // setColorAlpha with 0.1f keeps blue but sets its alpha to 10%.
                setColor(QMUIColorHelper.setColorAlpha(Color.BLUE, 0.1f))
                list.add(this)
            }.also { addView(it, dip(32), dip(20)) }

            InfiniteLoadingView(context).apply {
                setColor(Color.RED)
                list.add(this)
            }.also { addView(it, dip(24), dip(15)) }


        }.lparams(width = matchParent, height = wrapContent)

        linearLayout {
            orientation = LinearLayout.HORIZONTAL
            ankoView({ WRTextView(it) }, theme = 0) {
                backgroundColor = 0x4000FF00
                setPadding(20, 20, 20, 20)
                text = "开始"
                setOnClickListener {
                    // start() is called on every collected view, in the order they were added.
                    list.forEach { it.start() }
                }
            }.lparams(width = wrapContent, height = wrapContent)

            ankoView({ WRTextView(it) }, theme = 0) {
                backgroundColor = 0x40FF0000
                setPadding(20, 20, 20, 20)
                text = "停止"
                setOnClickListener {
                    list.forEach { it.stop() }
                }
            }.lparams(width = wrapContent, height = wrapContent) {
                // This margin and the one below space the three buttons 12dp apart.
                leftMargin = dip(12)
            }

            ankoView({ WRTextView(it) }, theme = 0) {
                backgroundColor = 0x400000FF
                setPadding(20, 20, 20, 20)
                text = "显示/隐藏"
                setOnClickListener {
                    list.forEach {
                        // Each view flips its own visibility. All four start visible, so they stay
                        // in step unless one is changed elsewhere.
                        it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    }
                }
            }.lparams(width = wrapContent, height = wrapContent) {
                leftMargin = dip(12)
            }

        }.lparams(width = matchParent, height = wrapContent)
    }
}
