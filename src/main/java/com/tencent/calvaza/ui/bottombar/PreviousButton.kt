/*
 * Builds the bottom bar's previous-page button. It is a white, initially disabled button whose
 * icon switches between normal, pressed, selected and disabled artwork. The icon sits above the
 * button's text view, and each click is passed to the caller's block as a BottomBarButton.
 */
package com.tencent.calvaza.ui.bottombar

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.Drawables

class PreviousButton(context: Context, block: (BottomBarButton) -> Unit = {}) : BottomBarButton(context, "", null) {

    init {
        background = ColorDrawable(ContextCompat.getColor(context, R.color.white))
        id = R.id.bottombar_prev
        // Starts disabled, so the disabled icon shows until the owner enables the button.
        isEnabled = false
        onClick {
            block(it as BottomBarButton)
        }
        val icon = Drawables.getDrawable(context, R.drawable.icon_page_up)!!
        val iconPressed = Drawables.getDrawable(context, R.drawable.icon_page_up_pressed)!!
        val iconDisabled = Drawables.getDrawable(context, R.drawable.icon_page_up_disabled)!!
        imageView.run {
            setImageDrawable(
                StateListDrawable().apply {
                    // A StateListDrawable uses the first entry whose states match, so the
                    // not-enabled entry must come before pressed, and the empty state set goes
                    // last as the fallback.
                    iconDisabled?.let {
                        addState(intArrayOf(-android.R.attr.state_enabled), it)
                    }
                    addState(intArrayOf(android.R.attr.state_pressed), iconPressed)
                    iconPressed?.let {
                        addState(intArrayOf(android.R.attr.state_selected), it)
                    }
                    addState(intArrayOf(), icon)
                }
            )
            layoutParams = ConstraintLayout.LayoutParams(dimen(R.dimen.direction_button_width),
                    dimen(R.dimen.direction_button_height)).apply {
                alignParentHor()
                // Anchors the icon's bottom to the top of the text view, which stacks the icon
                // over the label.
                bottomToTop = textViewId
            }
            this@PreviousButton.minWidth = 0
        }
        setPadding(dip(8), dip(8), 0, dip(8))
    }
}
