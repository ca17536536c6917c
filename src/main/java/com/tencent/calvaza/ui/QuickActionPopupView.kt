/*
 * A frame layout holding a bordered background view with an arrow above and an arrow below,
 * typically inflated from XML. All styling runs in onFinishInflate, after the inflated children
 * with these ids exist. It gives the background a black border and flips the up arrow. It also
 * offsets both arrows by the same dimension.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.tencent.calvaza.ui.base.bindView
import org.jetbrains.anko.dimen
import com.tencent.qbar.R as QbarR
import com.tencent.calvaza.eink.R as EinkR

class QuickActionPopupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : _QMUIFrameLayout(context, attrs, defStyleAttr) {
    private val arrowDownView by bindView<AppCompatImageView>(EinkR.id.arrow_down)
    private val arrowUpView by bindView<AppCompatImageView>(EinkR.id.arrow_up)
    /**
     * Left public so callers can reach the bordered background.
     */
    val bgView by bindView<QMUIRelativeLayout>(EinkR.id.quick_action_bg)

    override fun onFinishInflate() {
        super.onFinishInflate()
        bgView.setBorderColor(ContextCompat.getColor(context, QbarR.color.black))
        bgView.setBorderWidth(context.dimen(QbarR.dimen.border_width))
        // Turns the up arrow's image half a turn, so it points opposite to how its drawable is
        // drawn.
        arrowUpView.rotation = 180f
        // Negative margins pull the arrows over the background border
        (arrowUpView.layoutParams as RelativeLayout.LayoutParams).bottomMargin = -context.dimen(EinkR.dimen.border_width_offset)
        (arrowDownView.layoutParams as RelativeLayout.LayoutParams).topMargin = -context.dimen(EinkR.dimen.border_width_offset)
    }
}
