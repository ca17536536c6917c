/*
 * Supplies the right-hand view for BaseSettingItemView as a bold, bordered, rounded QMUIButton
 * that uses the passed id as its view id. The button starts disabled and is drawn with changed
 * alpha while disabled, so callers must enable it before it receives clicks. Its layout pins it to
 * the parent's right edge at a fixed height of 30dp.
 */
package com.tencent.calvaza.systemsetting.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIButton
import com.tencent.calvaza.systemsetting.R

@SuppressLint("ViewConstructor")
open class RightButtonItemView(context: Context) : BaseSettingItemView<QMUIButton>(context){
    override fun initRightView(iconId: Int): QMUIButton = QMUIButton(context).apply {
        this.id = iconId
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        setPadding(dip(17), 0, dip(17), dip(1))
        textSize = 14f
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color_without_disable))
        typeface = Typeface.DEFAULT_BOLD
        radius = dip(15)
        borderColor = ContextCompat.getColor(context, R.color.border_color)
        borderWidth = dimen(R.dimen.border_width)
        gravity = Gravity.CENTER
        setChangeAlphaWhenDisable(true)
        isEnabled = false

        // The button is 30dp tall and centred vertically, and the 2dp top margin shifts it
        // slightly downward.
        layoutParams = ConstraintLayout.LayoutParams(wrapContent, dip(30)).apply {
            alignParentVer()
            topMargin = dip(2)
            rightToRight = constraintParentId
        }
    }
}
