/*
 * Lays out a horizontal row: a 28dp bordered circle holding a number, then a bold message that
 * fills the remaining width. Both children are created once in init, and setNumber and setMessage
 * only replace their text. The message size comes from the font-size scaling applied to 15.
 */
package com.tencent.calvaza.systemsetting.view

import android.content.Context
import android.graphics.Typeface

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.fontsize.FontSizeManager.fontAdaptive
import com.tencent.calvaza.fontsize.FontSizeManager.toFontSize
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.DinBoldTextView

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.wrapContent

class NumberedTextView(context: Context) : _QMUILinearLayout(context){
    /**
     * This is lateinit because it is assigned inside the nested builder lambda, where the compiler
     * cannot prove it is set during init.
     */
    private lateinit var numberTextView: AppCompatTextView

    private val messageTextView: AppCompatTextView

    init {
        orientation = HORIZONTAL
        ankoView({ _QMUIConstraintLayout(it) }, theme = 0) {
            // A radius of 14 on a 28 by 28 box turns the border into a full circle.
            radius = dip(14)
            borderWidth = dimen(R.dimen.border_width)
            borderColor = ContextCompat.getColor(context, R.color.border_color)
            numberTextView = ankoView({ DinBoldTextView(it) }, theme = 0) {}.apply {
                layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    alignParent4()
                }
            }
        }.lparams(dip(28), dip(28))

        messageTextView = ankoView({ WRTextView(it) }, theme = 0) {
            fontAdaptive {
                textSize = toFontSize(15f)
            }
            typeface = Typeface.DEFAULT_BOLD
        }.lparams(0, wrapContent) {
            leftMargin = dip(12)
            weight = 1f
        }
    }

    fun setMessage(message:String){
        messageTextView.text = message
    }

    fun setNumber(number: Int){
        numberTextView.text = number.toString()
    }
}
