/*
 * A round, bordered button that shows the slider-minus icon with 6dp padding. A state list
 * drawable on the child image view shows the icon at half alpha when disabled, a white version
 * when pressed and the plain icon otherwise. The child copies the layout's state, so the layout's
 * enabled and pressed state decides which icon is shown. setEnabled darkens the border when
 * enabled and lightens it when disabled.
 */
package com.tencent.calvaza.ui.seekbar

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView

import kotlin.math.roundToInt

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.wrapContent

class WRMinusButton(context: Context, attrs: AttributeSet? = null) : _QMUIConstraintLayout(context, attrs) {
    init {
        dip(6).let {
            setPadding(it, it, it, it)
        }

        //background style
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        borderWidth = context.dimen(R.dimen.list_divider_height)
        borderColor = ContextCompat.getColor(context, R.color.black_4)
        setRadius(-1)

        ankoView({ WRStateListImageView(it) }, 0) {
            R.drawable.ic_icon_slider_minus.let {
                setImageDrawable(StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled),
                            Drawables.getDrawable(context, it)!!.mutate().apply {
                                alpha = (255 * 0.5).roundToInt()
                            })
                    // The first matching state wins, so disabled is checked before pressed, and
                    // the empty default set must stay last.
                    addState(intArrayOf(android.R.attr.state_pressed), Drawables.getDrawable(context, it, android.R.color.white))
                    addState(intArrayOf(), Drawables.getDrawable(context, it)!!)
                })
                // Lets the image take its enabled and pressed state from this layout, so touching
                // the button switches the icon.
                isDuplicateParentStateEnabled = true
            }
        }.lparams(wrapContent, wrapContent) {
            alignParent4()
        }
    }

    /**
     * The border colour follows enabled: black when enabled, the lighter black_5 when disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if(enabled){
            borderColor = ContextCompat.getColor(context, R.color.black)
        } else {
            borderColor = ContextCompat.getColor(context, R.color.black_5)
        }
    }

}
