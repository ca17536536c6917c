/*
 * Lists six named WRInterpolator curves in a vertical column, each as a gray caption followed by a
 * square InterpolatorView that plots the curve. Tapping a plot passes that row's interpolator to
 * onInterpolatorClick, so the host decides what to animate with it. InterpolatorView measures
 * itself as a square half the offered width. It draws black axes along its left and bottom edges
 * and traces the curve as a blue path built from 1001 samples.
 */
package com.tencent.calvaza.ui.base

import com.tencent.calvaza.ui.wrTextView
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.view.animation.Interpolator

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.util.WRInterpolator

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class WRInterpolatorDemoView(context: Context) : _WRLinearLayout(context), DemoViewInf {

    /**
     * Stays null until the host sets it, and while it is null, taps on the plots do nothing.
     */
    var onInterpolatorClick: ((Interpolator) -> Unit)? = null

    init {
        orientation = VERTICAL
        // A bottom padding of 320dp leaves empty space below the last plot.
        setPadding(0, 0, 0, QMUIDisplayHelper.dpToPx(320))
        listOf(
                "linear" to WRInterpolator.linear(),
                "easeIn" to WRInterpolator.easeInSine(),
                "easeOut" to WRInterpolator.easeOutSine(),
                "easeInEaseOut" to WRInterpolator.easeInOutSine(),
                "SpringKeyboard" to WRInterpolator.springKeyboard(),
                "SimpleSpringKeyboard" to WRInterpolator.simpleSpringKeyboard()
        ).forEach { (name, interpolator) ->
            wrTextView {
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_2))
                textSize = 14F
                text = name
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(10)
            }
            // The click lambda captures this row's interpolator, so each plot reports its own
            // curve.
            addView(InterpolatorView(context, interpolator).apply {
                setOnClickListener {
                    onInterpolatorClick?.invoke(interpolator)
                }
            })
        }
    }

    class InterpolatorView(context: Context, val interpolator: Interpolator)
        : View(context) {
        private val paint: Paint by lazy {
            Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = QMUIDisplayHelper.dp2px(context, 1).toFloat()
                strokeCap = Paint.Cap.ROUND
            }
        }

        private val path: Path by lazy {
            Path()
        }

        override fun onDraw(canvas: Canvas) {
            val left = 0
            val top = 0
            val right = width
            val bottom = height

            val dright: Float = right.toFloat()
            val dbottom: Float = bottom.toFloat()

            paint.color = Color.BLACK
            canvas.drawLine(left.toFloat(), dbottom, dright, dbottom, paint)
            canvas.drawLine(left.toFloat(), top.toFloat(), left.toFloat(), dbottom, paint)

            paint.color = Color.BLUE
            // The path field is reused across draws, so it must be reset here or every frame would
            // append to the previous curve.
            path.reset()
            path.moveTo(left.toFloat(), dbottom)
            var i = 0
            while (true) {
                // i runs from 0 to 1000 inclusive, giving inputs 0.000 to 1.000 in steps of 0.001,
                // and the break placed after lineTo makes sure input 1 is plotted.
                val input = i.toFloat() / 1000F
                val output = interpolator.getInterpolation(input)
                val x = (left + input * (right - left)).toFloat()
                // Output 0 maps to the bottom edge and 1 to the top. On a 400px view, a linear
                // input of 0.5 lands at (200, 200), and outputs above 1 fall at negative y, above
                // the view.
                val y = (bottom - output * bottom).toFloat()
                path.lineTo(x, y)
                if (i == 1000) break
                ++i
            }
            canvas.drawPath(path, paint)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // square view, half of the available width
            val size = (android.view.View.MeasureSpec.getSize(widthMeasureSpec) / 2F).toInt()
            // With a 720px width spec the view becomes 360x360, whatever the height spec offers.
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY))
        }
    }
}
