/*
 * Builds a compact top bar button in code: an icon on the left with one or two small gray text
 * lines stacked to its right, dimmed when pressed or disabled. Both constructors create the three
 * children and their constraints the same way. render then sets the icon and shows or hides each
 * text line by whether its text is empty, while setSpaceBetweenIconAndText changes the gap the
 * constructors set.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.LineThroughTextView
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRConstraintLayout

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

open class TopBarButtonWithIconAndText: _WRConstraintLayout {
    /**
     * Anchored to the parent's left edge and centered vertically by constraining both its top and
     * bottom to the parent.
     */
    protected val iconView: ImageView
    /**
     * First text line, placed right of the icon and top-aligned with it; its strike-through stays
     * off until render asks for it.
     */
    protected val line1View: LineThroughTextView
    /**
     * Second text line, left-aligned under line1View.
     */
    protected val line2View: TextView

    constructor(context: Context) : super(context) {
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenDisable(true)
        // ankoView builds each child and adds it to this layout; theme 0 adds no theme. The icon
        // needs a generated id because line1View's constraints refer to it.
        iconView = ankoView({ AppCompatImageView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
        // line1View also needs an id since line2View is constrained to it; line2View gets none
        // because nothing points at it.
        line1View = ankoView({ LineThroughTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            setLineThroughEnabled(false)
            setTextColor(ContextCompat.getColor(getContext(), R.color.config_color_gray_3))
            textSize = 9.0F
            includeFontPadding = false
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToRight = iconView.id
                topToTop = iconView.id
                // dip converts 3 density-independent pixels to pixels for the current screen, e.g.
                // 6 px at density 2.
                leftMargin = this@TopBarButtonWithIconAndText.context.dip(3)
            }
        }
        line2View = ankoView({ WRTextView(it) }, 0) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.config_color_gray_3))
            textSize = 9.0F
            includeFontPadding = false
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = line1View.id
                topToBottom = line1View.id
                topMargin = this@TopBarButtonWithIconAndText.context.dip(1)
            }
        }
    }

    /**
     * Same children and constraints as the single-argument constructor; attrs only reach the
     * superclass, so a layout change must be made in both.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenDisable(true)
        iconView = ankoView({ AppCompatImageView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
        line1View = ankoView({ LineThroughTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            setLineThroughEnabled(false)
            setTextColor(ContextCompat.getColor(getContext(), R.color.config_color_gray_3))
            textSize = 9.0F
            includeFontPadding = false
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToRight = iconView.id
                topToTop = iconView.id
                leftMargin = this@TopBarButtonWithIconAndText.context.dip(3)
            }
        }
        line2View = ankoView({ WRTextView(it) }, 0) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.config_color_gray_3))
            textSize = 9.0F
            includeFontPadding = false
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = line1View.id
                topToBottom = line1View.id
                topMargin = this@TopBarButtonWithIconAndText.context.dip(1)
            }
        }
    }

    /**
     * leftMargin is in pixels and replaces the 3dp default; the existing params are changed in
     * place, so the new gap applies at the next layout pass.
     */
    fun setSpaceBetweenIconAndText(leftMargin : Int) {
        (line1View.getLayoutParams() as ConstraintLayout.LayoutParams).leftMargin = leftMargin
    }

    /**
     * A null or empty text hides its line, e.g. render(icon, "12", true) shows a struck-through
     * "12" and hides line2View because subText is null.
     */
    fun render(iconResId: Int, text: CharSequence?, isMarked: Boolean = false, subText: CharSequence? = null) {
        iconView.setImageResource(iconResId)
        if (text == null || text.length == 0) {
            line1View.setVisibility(View.GONE)
        } else {
            line1View.setText(text)
            line1View.setLineThroughEnabled(isMarked)
            line1View.setVisibility(View.VISIBLE)
        }

        if (subText == null || subText.length == 0) {
            line2View.setVisibility(View.GONE)
        } else {
            line2View.setText(subText)
            line2View.setVisibility(View.VISIBLE)
        }
    }
}
