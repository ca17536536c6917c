/*
 * Draws one calendar cell as three overlapping children that share the same parent constraints: a
 * hidden black circle, a bold label view and a digit view. Each render overload empties the other
 * text view and sets the circle's visibility. Because of this, a recycled cell keeps nothing from
 * its previous bind. The numeric overload shows the circle and turns the number white when the day
 * is selected.
 */
package com.tencent.calvaza.systemsetting.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.DinBoldTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor

class CalendarItemView(context: Context) : _QMUIConstraintLayout(context) {
    private val normalTextView: TextView
    private val numberTextView: TextView
    private val selectBGView: View = imageView {

        background = ShapeDrawable().apply {
            paint.color = ContextCompat.getColor(context, R.color.black)
            // Radius is half the side length, so the rounded rectangle is a circle; the eight
            // values are x and y radii for four corners.
            val radius = dip(FontSizeManager.toFontSize(24) / 2).toFloat()
            shape = RoundRectShape(
                floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius),
                null,
                null
            )
        }
        // Stays hidden until the numeric render marks the cell selected.
        visibility = View.GONE
    }.lparams(dip(FontSizeManager.toFontSize(24)), dip(FontSizeManager.toFontSize(24))) {
        alignParent4()
    }

    init {
        normalTextView = ankoView({ WRTextView(it) }, theme = 0) {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
            typeface = Typeface.DEFAULT_BOLD
        }.lparams {
            alignParent4()
        }

        // Digits use a separate DinBoldTextView, while labels use WRTextView with the default bold
        // typeface.
        numberTextView = ankoView({ DinBoldTextView(it) }, theme = 0) {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
        }.lparams {
            alignParent4()
        }
    }

    fun render(text: String) {
        normalTextView.text = text
        numberTextView.text = ""
        selectBGView.visibility = View.GONE
    }

    fun render(number: Int, isSelect: Boolean = false) {
        normalTextView.text = ""
        numberTextView.text = "$number"
        if (isSelect) {
            numberTextView.textColor = ContextCompat.getColor(context, R.color.white)
            selectBGView.visibility = View.VISIBLE
        } else {
            // Color is reset in both branches because a recycled cell may still be white from a
            // selected day.
            numberTextView.textColor = ContextCompat.getColor(context, R.color.black)
            selectBGView.visibility = View.GONE
        }
    }
}
