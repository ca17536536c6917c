/*
 * Demonstrates InfiniteLoadingView in two rows. The top row shows four instances at different
 * sizes and colours, and the bottom row holds three buttons that start, stop, or flip the
 * visibility of every instance. Each instance goes into infiniteViewList as it is created, and the
 * click lambdas capture that list, so the buttons act on exactly the views built here. Everything
 * is built once, in init.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.qmuiteam.qmui.arch.alphaColor
import com.qmuiteam.qmui.arch.dp
import com.tencent.calvaza.ui._WRLinearLayout

import org.jetbrains.anko._LinearLayout

class InfiniteLoadingDemoView(context: Context) : _WRLinearLayout(context), DemoViewInf {

    init {
        // Shared by the three click handlers; each view is appended as it is created so the
        // buttons reach all four.
        val infiniteViewList = mutableListOf<InfiniteLoadingView>()
        orientation = LinearLayout.VERTICAL
        _LinearLayout(context).apply {
            setOrientation(LinearLayout.HORIZONTAL)
            gravity = Gravity.CENTER_VERTICAL

            // The first instance keeps its wrap-content size, while the others get fixed dp sizes
            // shrinking from 40x25 to 24x15.
            var infiniteLoadingView = InfiniteLoadingView(context)
            infiniteViewList.add(infiniteLoadingView)
            addView(infiniteLoadingView, -2, -2)

            infiniteLoadingView = InfiniteLoadingView(context)
            infiniteViewList.add(infiniteLoadingView)
            addView(infiniteLoadingView, dp(40), dp(25))

            infiniteLoadingView = InfiniteLoadingView(context)
            // The colour is passed through alphaColor with factor 0.1, unlike the fourth view,
            // which gets a plain ARGB value.
            infiniteLoadingView.setColor(alphaColor(0xFF0000FF.toInt(), 0.1f))
            infiniteViewList.add(infiniteLoadingView)
            addView(infiniteLoadingView, dp(32), dp(20))

            infiniteLoadingView = InfiniteLoadingView(context)
            infiniteLoadingView.setColor(0xFFFF0000.toInt())
            infiniteViewList.add(infiniteLoadingView)
            addView(infiniteLoadingView, dp(24), dp(15))
        }.let {
            // The row is added with default parameters and then given full width and wrapped
            // height; setting layoutParams after addView still requests a new layout.
            addView(it)
            it.layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        _LinearLayout(context).apply {
            setOrientation(LinearLayout.HORIZONTAL)


            WRTextView(context).apply {
                setBackgroundColor(0x4000FF00)
                // Padding here is in raw pixels, while sizes and margins elsewhere in this view
                // use dp.
                setPadding(20, 20, 20, 20)
                text = "开始"
                setOnClickListener {
                    for (infiniteLoadingView in infiniteViewList) {
                        infiniteLoadingView.start()
                    }
                }
                // A text view has no addView, so this call resolves to the enclosing button row;
                // layoutParams then applies to the button itself.
                addView(this)
                layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            WRTextView(context).apply {
                setBackgroundColor(0x40FF0000)
                setPadding(20, 20, 20, 20)
                text = "停止"
                setOnClickListener {
                    for (infiniteLoadingView in infiniteViewList) {
                        infiniteLoadingView.stop()
                    }
                }
                addView(this)
                layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // A 12dp gap separates each later button from the one before it.
                    leftMargin = dp(12)
                }
            }

            WRTextView(context).apply {
                setBackgroundColor(0x400000FF)
                setPadding(20, 20, 20, 20)
                text = "显示/隐藏"
                setOnClickListener {
                    for (infiniteLoadingView in infiniteViewList) {
                        // Visibility is flipped per view rather than from one shared flag; since
                        // all start visible, they stay in step unless changed elsewhere.
                        val isVisible = infiniteLoadingView.visibility == View.VISIBLE
                        infiniteLoadingView.visibility = if (isVisible) View.GONE else View.VISIBLE
                    }
                }
                addView(this)
                layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftMargin = dp(12)
                }
            }

        }.let {
            addView(it)
            it.layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
