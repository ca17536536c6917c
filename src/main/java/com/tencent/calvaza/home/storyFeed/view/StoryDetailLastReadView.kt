/*
 * Draws a pill-shaped badge with white 13sp text followed by a back-to-top icon, on a rounded
 * background with a left-to-right gradient. The view only lays out content; it sets no click
 * handling of its own.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.util.TypedValue

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

class StoryDetailLastReadView(context: Context) : QMUIConstraintLayout(context){

    val paddingHor = dip(20)
    val paddingVer = dip(8)

    val textView = WRQQFaceView(context).apply{
        // sp(13) is turned into pixels here and passed with COMPLEX_UNIT_PX, so font scaling is
        // applied only once.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (sp(13)).toFloat())
        setTextColor(Color.WHITE)
        text  = "上次阅读到此处 · 回到顶部"
        // The generated id is needed because the icon is constrained to the right of this view.
        id = QMUIViewHelper.generateViewId()
    }
    val icon = AppCompatImageView(context).apply {
        imageResource = R.drawable.icon_story_back_to_top
        id = QMUIViewHelper.generateViewId()
    }

    init {
        val bg = QMUIRoundButtonDrawable().apply {
            // With radius-adjust-bounds on, the corner radius follows half the view's height,
            // which gives the pill shape at any measured size.
            setIsRadiusAdjustBounds(true)
            colors = intArrayOf(-5000008, -4407870)
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
        }
        background = bg
        // The view's width is wrap-sized, so it comes out as 20dp + text width + 2dp + icon width
        // + 20dp.
        setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
        // Top and bottom are both tied to the parent, which centres the text vertically; the left
        // edge sits just inside the horizontal padding.
        addView(textView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
        // The icon follows the text with a 2dp gap and has no right constraint, so the two read as
        // one left-aligned run.
        addView(icon, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToRight = textView.id
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            leftMargin = dip(2)
        })
    }

}
