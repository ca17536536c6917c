/*
 * Draws a fixed-size circular button with an icon stacked above a short label. The icon, the label
 * color and the border all follow a single selected flag set through render. The border, text and
 * icon colors for both states can be replaced after construction, and each setter applies the new
 * values at once.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.core.content.a

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.layout.WRConstraintLayout
import com.tencent.calvaza.util.WRUIUtil

class ReviewBigOperatorView(context: Context) : WRConstraintLayout(context){

    /**
     * Side length used for both width and height; onMeasure ignores the parent's specs and forces
     * this value exactly, and a radius of half of it rounds the square into a circle.
     */
    val size = h.b(context, 80)
    val imageView: WRStateListImageView
    val textView: TextView
    private var normalBorderColor = a.a(context, R.color.config_color_5_pure_black)
    private val redPraiseColor = a.a(context, R.color.red_praise)
    private var selectedBorderColor = h.a(redPraiseColor, 0.1f)

    /**
     * The selected entry must come first: a ColorStateList uses the first matching state set, and
     * the empty set matches every state.
     */
    private var textColorList: ColorStateList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(redPraiseColor, a.a(context, R.color.config_color_gray_5)))

    init {
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenPress(true)
        setBorderColor(normalBorderColor)
        setBorderWidth(h.b(context, 2))
        setRadius(size / 2)

        imageView = WRStateListImageView(context).apply {
            id = p.a()
        }

        textView = WRTextView(context).apply {
            id = View.generateViewId()
            setTextColor(textColorList)
            setTextSize(13f)
            typeface = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Medium)
            includeFontPadding = false
        }

        // Image and text form a packed vertical chain between the parent's top and bottom, so the
        // pair is centered as a group and each is centered horizontally; this relies on both ids
        // assigned above.
        addView(imageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            bottomToTop = textView.id
            verticalChainStyle = LayoutParams.CHAIN_PACKED
            leftToLeft = LayoutParams.PARENT_ID
            rightToRight = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
        })

        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topToBottom = imageView.id
            bottomToBottom = LayoutParams.PARENT_ID
            topMargin = h.b(context, 5)
            verticalChainStyle = LayoutParams.CHAIN_PACKED
            leftToLeft = LayoutParams.PARENT_ID
            rightToRight = LayoutParams.PARENT_ID
        })

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        super.onMeasure(size, size)
    }

    /**
     * Selection is set on both children so the state-list drawable and the text colors switch
     * together with the border.
     */
    fun render(isSelected: Boolean, text: String) {
        imageView.isSelected = isSelected
        textView.isSelected = isSelected
        textView.text = text
        setBorderColor(if (isSelected) selectedBorderColor else normalBorderColor)
    }

    /**
     * Keeps both colors for later renders and applies the matching one now, reading the current
     * state from imageView, which render keeps in step with the selection.
     */
    fun setBorderColor(normalBorderColor: Int, selectedBorderColor: Int) {
        this.normalBorderColor = normalBorderColor
        this.selectedBorderColor = selectedBorderColor
        if (imageView.isSelected) {
            setBorderColor(this.selectedBorderColor)
        } else {
            setBorderColor(this.normalBorderColor)
        }
    }

    fun setIcons(normal: Drawable?, selected: Drawable?) {
        imageView.updateDrawable(normal, selected)
    }

    /**
     * Rebuilt in the same selected-then-default order as the initial list.
     */
    fun setTextColor(normal: Int, selected: Int) {
        textColorList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(selected, normal))
        textView.setTextColor(textColorList)
    }
}
