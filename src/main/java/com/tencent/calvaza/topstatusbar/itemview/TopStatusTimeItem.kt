/*
 * Shows the current time as HH:mm inside the top status bar and redraws it whenever refreshTime is
 * called through TimeRefreshWatcher. A tap reports a log event, then notifies the mask-click
 * watchers and the time-click watchers. The popup content, a single "date and time settings" row
 * with an arrow, is built lazily on first access. When it is built, the popup is also pinned to
 * the left edge.
 */
package com.tencent.calvaza.topstatusbar.itemview

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.view.ViewManager
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.maskview.TopStatusMaskClickWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher
import com.tencent.calvaza.topstatusbar.watch.TopStatusClickWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanHeiTiTextView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.eink.sfb.SFB

import java.util.Date

import kotlin.math.roundToInt

import moai.core.watcher.Watchers

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.wrapContent

class TopStatusTimeItem(context: Context) : BaseTopStatusItem(context), TimeRefreshWatcher {

    private val popContentView: LinearLayout by lazy {
        // Runs only on first access, so the popup is switched to the left edge just before its
        // content exists.
        popupView.setEdge(true)

        _QMUILinearLayout(context).apply {
            setPadding(0, dip(10), 0, dip(10))
            orientation = LinearLayout.VERTICAL
            ankoView({ _QMUIConstraintLayout(it) }, 0) {
                setPadding(dip(24), 0, dip(23), 0)
                background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
                ankoView({ SiYuanHeiTiTextView(it) }, 0) {
                    text = "日期与时间设置"
                    textSize = 15f
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                }.lparams(wrapContent, wrapContent){
                    alignParentVer()
                    leftToLeft = constraintParentId
                }

                imageView {
                    // The `!!` throws if the arrow drawable cannot be loaded.
                    val normalImage = Drawables.getDrawable(this.context, R.drawable.icon_general_arrow)!!
                    val pressedImage = Drawables.getDrawable(this.context, R.drawable.icon_general_arrow, android.R.color.white)
                    val disabledImage = Drawables.getDrawable(this.context,
                            R.drawable.icon_general_arrow)!!.mutate()
                    // 255 × 0.5 = 127.5, which rounds to 128, giving a half-transparent disabled
                    // arrow.
                    disabledImage.alpha = (255 * 0.5).roundToInt()
                    val stateListDrawable = StateListDrawable()
                    // StateListDrawable uses the first entry that matches. The empty state set
                    // matches everything, so it must stay last, and the disabled entry comes first
                    // so a pressed but disabled row still looks dimmed.
                    stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disabledImage)
                    stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedImage)
                    stateListDrawable.addState(intArrayOf(), normalImage)
                    setImageDrawable(stateListDrawable)
                }.lparams(wrapContent, wrapContent){
                    alignParentVer()
                    rightToRight = constraintParentId
                }

                // Sends the same two watcher notifications as tapping the status item, but without
                // the log report.
                onClick {
                    Watchers.of(TopStatusMaskClickWatcher::class.java).onClick()
                    Watchers.of(TopStatusClickWatcher::class.java).clickTime()
                }

            }.lparams(matchParent, dip(40))
        }
    }

    init {
        // Force the system clock into 24-hour format
        if (!SFB.timeHelper.is24HourEnabled()) {
            SFB.timeHelper.set24HourEnabled(true)
        }
    }

    private val timeText: QMUISpanTouchFixTextView = ankoView({ DinMediumTextView(it) }, 0) {
        // Lets the color state list follow the item's pressed state, so the time text highlights
        // when the whole item is touched.
        isDuplicateParentStateEnabled = true
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        textSize = 18f
    }.lparams(wrapContent, wrapContent){
        alignParent4()
        bottomMargin = dip(2)
    }

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below timeText.
     * Moving it above would make render touch an uninitialized property.
     */
    init {
        render()
        setOnClickListener {
            KVLog.EInkLauncher.Status_Bar_Time_Touch.report()
            Watchers.of(TopStatusMaskClickWatcher::class.java).onClick()
            Watchers.of(TopStatusClickWatcher::class.java).clickTime()
        }
    }

    override fun onClick() {
    }

    override fun refreshTime() {
        render()
    }

    private fun render(){
        // Reads the clock only when called, so the shown time changes only through this init or
        // refreshTime.
        timeText.text = DateUtil.getFormat_HHmm(Date())
    }
}

/**
 * Adds an Anko DSL builder that creates the item with theme 0 and applies init before it is
 * attached.
 */
inline fun ViewManager.topStatusTimeItemItem(init: TopStatusTimeItem.() -> Unit): TopStatusTimeItem {
    return ankoView({ TopStatusTimeItem(it) }, 0, init)
}
