/*
 * Shows a three-state checkbox image (checked, indeterminate or unchecked) by driving a
 * StateListDrawable through the view's image state. Assigning state is the only way to switch
 * icons: the setter maps the value to a state flag, and the drawable picks the matching icon.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.weread.qr.R

class WRIndeterminateCheckBox @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Any value other than STATE_CHECKED or STATE_INDETERMIATE, including unknown ints, shows the
     * unchecked icon, but the field still keeps the raw value.
     */
    var state: Int = STATE_UNCHECKED
        set(value) {
            field = value
            when (value) {
                // Passing false for merge makes this array replace the view's own drawable states
                // instead of being added to them.
                STATE_CHECKED -> setImageState(intArrayOf(android.R.attr.state_first), false)
                STATE_INDETERMIATE -> setImageState(intArrayOf(android.R.attr.state_middle), false)
                else -> setImageState(intArrayOf(), false)
            }
        }

    init {
        setImageDrawable(createCheckboxDrawable())
        // The field already holds STATE_UNCHECKED, but only this assignment runs the setter and
        // applies the image state to the drawable.
        state = STATE_UNCHECKED
    }

    private fun createCheckboxDrawable(): StateListDrawable {
        val stateDrawable = StateListDrawable()
        stateDrawable.addState(intArrayOf(android.R.attr.state_first), QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_dialog_checkbox_muti_checked))
        stateDrawable.addState(intArrayOf(android.R.attr.state_middle), QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_dialog_checkbox_indeterminate))
        // The empty spec matches every state, so it must stay last. StateListDrawable uses the
        // first matching item, and if this one were added earlier it would hide the other two
        // icons.
        stateDrawable.addState(intArrayOf(), QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_dialog_checkbox_muti_normal))
        return stateDrawable
    }

    companion object {
        const val STATE_CHECKED = 1
        const val STATE_INDETERMIATE = 2
        const val STATE_UNCHECKED = 3
    }


}
