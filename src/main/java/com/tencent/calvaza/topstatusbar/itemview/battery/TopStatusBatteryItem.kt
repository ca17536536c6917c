/*
 * Draws a battery status item: a fill bar whose width follows the charge level, a charging icon,
 * and a detail popup opened on click. The constructor renders once, and `refreshTime`, from
 * `TimeRefreshWatcher`, re-renders on each tick. Popup content is created once and reused. It is
 * re-rendered when the popup opens and on later refreshes only while the popup is showing.
 */
package com.tencent.calvaza.topstatusbar.itemview.battery

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignView4
import com.qmuiteam.qmui.kotlin.alignViewVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.maskview.TopStatusMaskClickWatcher
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.topstatusbar.itemview.BaseTopStatusItem
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.util.BatteryUtil
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.view
import kotlin.math.ceil

class TopStatusBatteryItem(context: Context) : BaseTopStatusItem(context), TimeRefreshWatcher {

    /**
     * Lazy, so the content view is built only when the popup first opens or a refresh finds it
     * showing.
     */
    private val popContentView by lazy {
        BatteryPopContentView(context)
    }

    // invisible anchor the popup is shown against
    private val locationView = view {
        visibility = View.INVISIBLE
    }.apply {
        layoutParams = ConstraintLayout.LayoutParams(context.dip(16), 0).apply {
            leftToLeft = constraintParentId
        }
    }

    private val batteryView = ankoView({ _QMUIConstraintLayout(it) }, theme = 0) {
        id = QMUIViewHelper.generateViewId()
        radius = context.dip(2)

        background = ContextCompat.getDrawable(
            context,
            R.drawable.eink_s_normal_bg_drawable_reverse
        )
        // Takes pressed/selected state from the item, so setting `isSelected` on click restyles
        // the bar.
        isDuplicateParentStateEnabled = true
    }.apply {
        // Starts at zero width; `renderBattery` sets the real width.
        layoutParams = ConstraintLayout.LayoutParams(0, context.dip(12)).apply {
            alignViewVer(mImageView.id)
            leftToLeft = mImageView.id
            leftMargin = context.dip(3)
        }
    }
    private val chargingView = imageView {
        setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_status_bar_battery_charging))
    }.apply {
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            alignView4(mImageView.id)
            leftMargin = context.dip(3)
            rightMargin = context.dip(7)
        }
    }

    init {
        render(R.drawable.icon_status_bar_battery)
        renderBattery()
        // Notifies mask click watchers first, then hides any keyboard before the delayed popup.
        setOnClickListener {
            Watchers.of(TopStatusMaskClickWatcher::class.java).onClick()
            val keyboardWereHide = QMUIKeyboardHelper.hideKeyboard(it)
            // give the keyboard time to close before showing the popup
            postDelayed({
                popupView.view(createPopContentView()).show(locationView)
                Watchers.of(MaskCall::class.java).showTopStatusMask(true)
                isSelected = true
                // Blocks further taps from queuing another popup while this one is open.
                isClickable = false
            }, if (keyboardWereHide) 500 else 0)
        }
    }

    /**
     * Recomputes fill width and charging icon from `BatteryUtil`, and keeps open popup content
     * current.
     */
    private fun renderBattery() {
        val batteryLevel = BatteryUtil.batteryLevel(context)
        batteryView.let {
            val lp = it.layoutParams
            // fill width grows in 3dp steps per tenth of charge
            lp.width = context.dip(ceil(batteryLevel * 10).toInt() * 3)
            // Reassigning the params makes the layout pick up the new width.
            it.layoutParams = lp
        }
        if (BatteryUtil.isCharging()) {
            chargingView.visibility = View.VISIBLE
        } else {
            chargingView.visibility = View.GONE
        }
        // Skipped when closed, since `createPopContentView` renders fresh content on each open.
        if(popupView.isShowing){
            popContentView.renderContent()
        }
    }

    override fun createPopContentView(): View {
        popContentView.renderContent()
        return popContentView
    }

    override fun refreshTime() {
        renderBattery()
    }

    /**
     * Strips the divider, popup anchor and padding for a compact reader layout.
     */
    fun renderForReader() {
        hideLeftDivider()
        locationView.visibility = View.GONE
        setPadding(0, 0, 0, 0)
    }

    /**
     * Updates only the charging icon and open popup, leaving the fill width unchanged.
     */
    fun showCharging() {
        if (BatteryUtil.isCharging()) {
            chargingView.visibility = View.VISIBLE
        } else {
            chargingView.visibility = View.GONE
        }
        if(popupView.isShowing){
            popContentView.renderContent()
        }
    }
}

/**
 * Builder that adds the item to a layout and then applies `init`.
 */
inline fun ViewManager.topStatusBatteryItem(init: TopStatusBatteryItem.() -> Unit): TopStatusBatteryItem {
    return ankoView({ TopStatusBatteryItem(it) }, theme = 0, init = init)
}
