/*
 * A horizontal option bar made of a title and a RadioGroup of image-style option buttons. The
 * title and the button size come from XML attributes, with dimension resources as fallbacks.
 * addButton adds a sized radio button to the group, so RadioGroup keeps at most one button
 * checked. createButtonDrawable builds each button's background: a colour swatch whose border
 * changes when checked or activated, with an optional icon layer.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatRadioButton

import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.eink.R

class SharePictureDialogOptionBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val mButtonContainer: RadioGroup
    private var mButtonWidth = 0
    private var mButtonHeight = 0

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.share_picture_option_bar, this, true)
        val titleView = findViewById<TextView>(R.id.sharePicture_optionBar_titleView)
        mButtonContainer = findViewById(R.id.sharePicture_optionBar_buttonContainer)

        // The typed array is recycled in finally so it is released even if reading an attribute
        // throws. An unset title gives a null string, which leaves the text empty.
        context.obtainStyledAttributes(attrs, R.styleable.SharePictureDialogOptionBarView).run {
            try {
                titleView!!.text = getString(R.styleable.SharePictureDialogOptionBarView_title)
                mButtonWidth = getDimensionPixelSize(R.styleable.SharePictureDialogOptionBarView_optionItemWidth,
                        context.resources.getDimensionPixelSize(R.dimen.share_picture_option_item_width))
                mButtonHeight = getDimensionPixelSize(R.styleable.SharePictureDialogOptionBarView_optionItemHeight,
                        context.resources.getDimensionPixelSize(R.dimen.share_picture_option_item_height_medium))
            } finally {
                recycle()
            }
        }
    }

    /**
     * The transparent button drawable hides the default radio indicator, so the checked state
     * shows only through the background. Every button, including the last, gets the same right
     * margin.
     */
    fun addButton(@DrawableRes icon: Int, @ColorInt color: Int): AppCompatRadioButton {
        val button = AppCompatRadioButton(context)
        button.setButtonDrawable(com.tencent.calvaza.ui.R.color.transparent)
        button.setBackgroundDrawable(createButtonDrawable(context, icon, color))
        val lp = RadioGroup.LayoutParams(
                mButtonWidth,
                mButtonHeight
        )
        lp.rightMargin = context.resources.getDimensionPixelSize(R.dimen.share_picture_option_item_space)
        mButtonContainer.addView(button, lp)
        return button
    }

    companion object {
        /**
         * A StateListDrawable uses the first state set that matches. Checked and activated share
         * the thicker checked border, and the empty state set added last is the fallback. All
         * states share the fill colour and corner radius.
         */
        fun createButtonDrawable(
                context: Context, @DrawableRes icon: Int, @ColorInt color: Int): Drawable {
            val resources = context.resources
            val stateListDrawable = StateListDrawable()
            val checkedBackground = GradientDrawable()
            checkedBackground.setColor(color)
            checkedBackground.setStroke(
                    resources.getDimensionPixelSize(R.dimen.share_picture_option_item_border_checked),
                    resources.getColor(R.color.share_picture_option_item_stroke_checked))
            checkedBackground.shape = GradientDrawable.RECTANGLE
            val radius = resources.getDimensionPixelSize(R.dimen.reader_theme_selector_radius).toFloat()
            checkedBackground.cornerRadius = radius
            stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), checkedBackground)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_activated), checkedBackground)

            val normalBackground = GradientDrawable()
            normalBackground.setColor(color)
            normalBackground.setStroke(
                    resources.getDimensionPixelSize(R.dimen.share_picture_option_item_border),
                    resources.getColor(R.color.share_picture_option_item_stroke))
            normalBackground.shape = GradientDrawable.RECTANGLE
            normalBackground.cornerRadius = radius
            stateListDrawable.addState(intArrayOf(), normalBackground)

            // An icon id of 0 means no icon. LayerDrawable draws layers in array order, so the
            // icon is the bottom layer with the state list over it. If the icon cannot be loaded,
            // the state list is still wrapped in a LayerDrawable.
            if (0 != icon) {
                val drawable = f_2.a(context, icon)
                if (null != drawable) {
                    return LayerDrawable(arrayOf(drawable, stateListDrawable))
                }
                return LayerDrawable(arrayOf(stateListDrawable))
            } else {
                return stateListDrawable
            }
        }
    }
}
