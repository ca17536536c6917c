/*
 * Builds the horizontal action bar at the bottom of a dialog. Each of the three constructors
 * applies the same background, top divider and vertical centering. addButton lays buttons out side
 * by side in equal-width slots, and createSingleLineButton makes a bold, styled text button to put
 * in one of them.
 */
package com.tencent.calvaza.ui.dialog

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.R
import org.jetbrains.anko.dimen

class DialogActionContainer : QMUILinearLayout {

    /**
     * All three constructors run the same setup, so a styling change has to be made in each of
     * them.
     */
    constructor(context: Context) : super(context) {
        orientation = LinearLayout.HORIZONTAL
        setBackgroundResource(R.drawable.wr_dialog_button_container_bg)
        // QMUI draws only a top divider with zero left and right insets, at the list divider
        // thickness and divider color.
        onlyShowTopDivider(0, 0, context.dimen(R.dimen.list_divider_height),
                ContextCompat.getColor(getContext(), R.color.divider))
        gravity = Gravity.CENTER_VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = LinearLayout.HORIZONTAL
        setBackgroundResource(R.drawable.wr_dialog_button_container_bg)
        onlyShowTopDivider(0, 0, context.dimen(R.dimen.list_divider_height),
                ContextCompat.getColor(getContext(), R.color.divider))
        gravity = Gravity.CENTER_VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.HORIZONTAL
        setBackgroundResource(R.drawable.wr_dialog_button_container_bg)
        onlyShowTopDivider(0, 0, context.dimen(R.dimen.list_divider_height),
                ContextCompat.getColor(getContext(), R.color.divider))
        gravity = Gravity.CENTER_VERTICAL
    }

    fun addButton(view: View) {
        // A width of 0 with weight 1 splits the free width evenly across buttons, so three buttons
        // each get a third, all at the fixed action button height.
        val layoutParams = LinearLayout.LayoutParams(0, context.dimen(R.dimen.pay_dialog_action_button_height))
        layoutParams.weight = 1f
        addView(view, layoutParams)
    }
    companion object {
        fun createSingleLineButton(context: Context): TextView {
            // Wrapping the context applies the wr_dialog_pay_btn style to the view as it is built.
            return QMUISpanTouchFixTextView(ContextThemeWrapper(context, R.style.wr_dialog_pay_btn)).apply {
                // The text size is set inside the block given to fontAdaptive, as 15 passed
                // through toFontSize.
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(15f)
                }
                typeface = Typeface.DEFAULT_BOLD
            }
        }
    }
}
