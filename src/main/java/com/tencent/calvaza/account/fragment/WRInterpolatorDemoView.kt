/*
 * Shows a labelled curve for each of six interpolators in a vertical list, with 320dp of bottom
 * padding below the list. Each entry adds a label text view and then an InterpolatorView. The
 * InterpolatorView measures itself as a square and plots its interpolator's output over inputs 0
 * to 1. Tapping a curve passes that curve's interpolator to onInterpolatorClick, if one is set.
 */
package com.tencent.calvaza.account.fragment

import com.tencent.calvaza.ui.wrTextView
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.view.animation.Interpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.account.R
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRInterpolator
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class WRInterpolatorDemoView(context: Context)
    : _QMUILinearLayout(context), DemoViewInf {
    /**
     * Read at click time, so it can be assigned after construction; while null, taps on curves do
     * nothing.
     */
    var onInterpolatorClick: ((Interpolator) -> Unit)? = null

    init {
        orientation = LinearLayout.VERTICAL

        setPadding(0, 0, 0, QMUIDisplayHelper.dpToPx(320))
        val tuples = listOf(
                "linear" to WRInterpolator.linear(),
                "easeIn" to WRInterpolator.easeInSine(),
                "easeOut" to WRInterpolator.easeOutSine(),
                "easeInEaseOut" to WRInterpolator.easeInOutSine(),
                "SpringKeyboard" to WRInterpolator.springKeyboard(),
                "SimpleSpringKeyboard" to WRInterpolator.simpleSpringKeyboard()
        )
        // List order is display order; each pass adds exactly two children, label first and then
        // curve.
        for (tuple in tuples) {
            wrTextView {
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_2))
                textSize = 14F
                text = tuple.first
            }.lparams(width = matchParent, height = wrapContent) {
                topMargin = dip(10)
            }
            // Bound per iteration, so each listener invokes the interpolator of its own entry
            // rather than the last one.
            val interpolator = tuple.second
            val interpolatorView = InterpolatorView(context, interpolator)
            interpolatorView.setOnClickListener {
                onInterpolatorClick?.invoke(interpolator)
            }
            addView(interpolatorView)
        }
    }

    class InterpolatorView(context: Context, val interpolator: Interpolator) : View(context) {
        /**
         * Created on first use in onDraw, with a 1dp round-capped stroke that outlines rather than
         * fills.
         */
        private val paint: Paint by lazy {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = QMUIDisplayHelper.dp2px(context, 1).toFloat()
            paint.strokeCap = Paint.Cap.ROUND
            paint
        }
        private val path : Path by lazy { Path() }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Half the width spec's size is used for both sides, ignoring the height spec; a
            // 1080px offer gives a 540 by 540 square.
            val size = MeasureSpec.getSize(widthMeasureSpec) / 2F

            setMeasuredDimension(
                    MeasureSpec.makeMeasureSpec(size.toInt(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size.toInt(), MeasureSpec.EXACTLY)
            )
        }

        override fun onDraw(canvas: Canvas) {
            val width = width.toFloat()
            val height = height.toFloat()
            val left = 0F
            val bottom = height

            // axes
            paint.color = Color.BLACK
            // Draws the x axis along the bottom edge and the y axis along the left edge, so the
            // origin is the bottom-left corner.
            canvas.drawLine(left, bottom, left + width, bottom, paint)
            canvas.drawLine(left, 0F, left, bottom, paint)

            // interpolation curve sampled over [0, 1]
            paint.color = Color.BLUE
            // The path field is reused across draws, so it must be cleared here or each redraw
            // would append another curve.
            path.reset()
            path.moveTo(left, bottom)
            // Takes 1001 samples with x from 0 to 1 inclusive; x = 0.5 maps to the horizontal
            // middle. Outputs above 1 or below 0 land outside the view's bounds.
            for (i in 0..1000) {
                val x = i / 1000F
                val y = interpolator.getInterpolation(x)
                path.lineTo(left + x * width, bottom - y * height)
            }
            canvas.drawPath(path, paint)
        }
    }
}
