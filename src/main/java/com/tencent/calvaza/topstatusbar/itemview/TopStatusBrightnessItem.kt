/*
 * Status-bar item that opens a popup for the e-ink screen's quick-refresh mode, backlight
 * brightness and color temperature, reading and writing all of that state through
 * SFB.screenHelper. createPopContentView builds three stacked Item rows, each with a title, a
 * switch and a minus/slider/plus control set, and wires their clicks and slider callbacks to
 * screenHelper setters. Every handler writes to the screen helper first and then calls
 * renderPopView, which redraws all three rows from the helper's current values, so the helper
 * rather than the views holds the state. The item also reacts to Bluetooth bond and connection
 * changes by re-running renderDivider.
 */
package com.tencent.calvaza.topstatusbar.itemview

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUISlider
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.bluetooth.BlueToothWatcher
import com.tencent.calvaza.eink.sfbd.screen.ScreenMode
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar
import com.tencent.calvaza.ui.seekbar.WRMinusButton
import com.tencent.calvaza.ui.seekbar.WRPlusButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Construction draws the status-bar icon and divider, then syncs the cold light flag with
 * screenHelper before any popup is built.
 */
class TopStatusBrightnessItem(context: Context): BaseTopStatusItem(context), BlueToothWatcher {
    init {
        render(R.drawable.icon_status_bar_brightness)
        renderDivider()
        // Writes back the same cold light flag that was just read; when it is on, the stored
        // brightness level is also clamped to zero or more before the popup ever reads it.
        if(SFB.screenHelper.isColdLightEnable()) {
            SFB.screenHelper.setColdLightEnable(true)
            setColdLightAsWarmLightLevel()
        } else {
            SFB.screenHelper.setColdLightEnable(false)
        }
    }

    /**
     * Clamps screenHelper.brightLevel to be non-negative: a stored -1 becomes 0 while 7 stays 7.
     * It runs at construction and whenever the backlight switch is turned on.
     */
    internal fun setColdLightAsWarmLightLevel() {
        SFB.screenHelper.brightLevel = SFB.screenHelper.brightLevel.coerceAtLeast(0)
    }

    /**
     * Each call logs a touch event and builds fresh rows, so nothing carries over between popups
     * except what screenHelper stores.
     */
    override fun createPopContentView(): View {
        KVLog.EInkLauncher.Status_Bar_Backlight_and_Contrast_Touch.report()
        return object : _QMUIConstraintLayout(context) {
            // The rows are kept as fields so renderPopView can update their switches and sliders
            // after construction.
            private val refreshMode: Item
            private val brightItem: Item
            private val coldItem: Item
            init {
                setPadding(dip(24), 0, dip(24), 0)
                val normalstyle = dip(10)
                // The refresh mode row uses only its title and switch; its buttons and slider are
                // hidden below.
                refreshMode = item {
                    id = QMUIViewHelper.generateViewId()
                    setPadding(0, dip(19), 0, dip(17))
                    title.text = "快速刷新模式"
                    title.layoutParams = (title.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = dip(2)
                    }
                    switch.onClick {
                        // Any mode other than Normal counts as on here, so a click from such a
                        // mode switches to Normal. Each mode also sets its own contrast level: 4
                        // for Fast and 3 for Normal.
                        if(SFB.screenHelper.getScreenMode() == ScreenMode.Normal) {
                            SFB.screenHelper.setScreenMode(ScreenMode.Fast)
                            KVLog.EInkLauncher.Status_Bar_Quick_Refresh_Switch_On.report()
                            SFB.screenHelper.setContrastLevel(4)
                        } else {
                            SFB.screenHelper.setScreenMode(ScreenMode.Normal)
                            KVLog.EInkLauncher.Status_Bar_Quick_Refresh_Switch_Off.report()
                            SFB.screenHelper.setContrastLevel(3)
                        }
                        renderPopView()
                    }
                    leftButton?.let { v -> (v as View).visibility = View.GONE }
                    rightButton?.let { v -> (v as View).visibility = View.GONE }
                    seekBar?.let { v -> (v as View).visibility = View.GONE }
                }.lparams(matchParent, wrapContent)
                // The brightness row drives screenHelper.brightLevel and the backlight flag.
                brightItem = item {
                    id = QMUIViewHelper.generateViewId()
                    onlyShowTopDivider(0, 0, dimen(com.tencent.qbar.R.dimen.list_divider_height), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
                    title.text = "亮度"
                    // The buttons step the slider by one tick. They are disabled at the ends by
                    // renderBrightnessButtons rather than checked here.
                    leftButton.onClick {
                        seekBar.setCurrentProgress(seekBar.getCurrentProgress() - 1)
                    }
                    rightButton.onClick {
                        seekBar.setCurrentProgress(
                            seekBar.getCurrentProgress() + 1
                        )
                    }
                    seekBar.setLeftTextView("暗", 12, normalstyle)
                    seekBar.setRightTextView("亮", 12, normalstyle)
                    switch.onClick {
                        // The switch flips the backlight flag, and turning it on also clamps the
                        // stored level. renderPopView then moves the slider to that level when the
                        // backlight is on, or to 0 when it is off.
                        if (SFB.screenHelper.isBrightEnable()) {
                            SFB.screenHelper.setBrightEnable(false)
                            KVLog.EInkLauncher.Status_Bar_Backlight_Switch_Off.report()
                        } else {
                            SFB.screenHelper.setBrightEnable(true)
                            setColdLightAsWarmLightLevel()
                            KVLog.EInkLauncher.Status_Bar_Backlight_Switch_On.report()
                        }
                        renderPopView()
                    }
                    // A label is shown on the thumb only at the two ends, 0 and max; for any
                    // position in between it is cleared and hidden.
                    seekBar.setThumbRender { tv, current, max ->
                        when (current) {
                            0 -> {
                                tv.text = "关"
                                tv.visibility = View.VISIBLE
                            }
                            max -> {
                                tv.text = "亮"
                                tv.visibility = View.VISIBLE
                            }
                            else -> {
                                tv.text = ""
                                tv.visibility = View.GONE
                            }
                        }
                    }
                    seekBar.setCallback(object : QMUISlider.Callback {
                        override fun onProgressChange(seekBar: QMUISlider?, progress: Int, max: Int, fromUser: Boolean) {
                           changeLight(progress)
                        }

                        // The level is stored first so that renderPopView reads the new value.
                        // Progress 0 turns the backlight off, and any other value turns it on if
                        // it was off. For example, dragging to 3 with the backlight off sets
                        // brightLevel to 3 and enables it, and the re-render then shows 3 with the
                        // switch icon on.
                        private fun changeLight(progress: Int) {
                            SFB.screenHelper.brightLevel = progress
                            if (progress == 0) {
                                SFB.screenHelper.setBrightEnable(false)
                            } else {
                                if (!SFB.screenHelper.isBrightEnable) {
                                    SFB.screenHelper.setBrightEnable(true)
                                }
                            }
                            renderPopView()
                            KVLog.EInkLauncher.Status_Bar_Backlight.report(progress.toString())
                            // this@item is the row being configured, so its minus/plus enabled
                            // state follows the new progress.
                            renderBrightnessButtons(this@item)
                        }

                        override fun onLongTouch(seekBar: QMUISlider?, progress: Int, max: Int) {
                        }

                        override fun onTouchDown(seekBar: QMUISlider?, progress: Int, max: Int, hitView: Boolean) {
                        }

                        override fun onTouchUp(seekBar: QMUISlider?, progress: Int, max: Int) {
                        }

                        override fun onStartMoving(seekBar: QMUISlider?, progress: Int, max: Int) {
                        }

                        override fun onStopMoving(seekBar: QMUISlider?, progress: Int, max: Int) {
                        }
                    })
                }.lparams(matchParent, wrapContent) {
                    // Stacks this row directly under the refresh mode row.
                    topToBottom = refreshMode.id
                }
                coldItem = item {
                    id = QMUIViewHelper.generateViewId()
                    // The color temperature row is visible only when SFB reports a
                    // third-generation Onyx device. Otherwise it is still built and rendered but
                    // takes no space.
                    if (SFB.isOnyxThirdGeneration()) {
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                    onlyShowTopDivider(0, 0, dimen(com.tencent.qbar.R.dimen.list_divider_height), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
                    title.text = "色温"
                    leftButton.onClick {
                        seekBar.setCurrentProgress(seekBar.getCurrentProgress() - 1)
                    }
                    rightButton.onClick {
                        seekBar.setCurrentProgress(
                            seekBar.getCurrentProgress() + 1
                        )
                    }
                    // The row's switch is hidden below, so this slider is the control users see
                    // for cold light.
                    seekBar.setLeftTextView("冷", 12, normalstyle)
                    seekBar.setRightTextView("暖", 12, normalstyle)
                    switch?.visibility = View.GONE
                    switch.onClick {
                        if (SFB.screenHelper.isColdLightEnable) {
                            SFB.screenHelper.setColdLightEnable(false)
                            KVLog.EInkLauncher.Status_Bar_Backlight_Switch_Off.report()
                        }
                       renderPopView()
                    }
                    // Same end-only thumb labelling as the brightness row, with the warm label at
                    // max.
                    seekBar.setThumbRender { tv, current, max ->
                        when (current) {
                            0 -> {
                                tv.text = "关"
                                tv.visibility = View.VISIBLE
                            }
                            max -> {
                                tv.text = "暖"
                                tv.visibility = View.VISIBLE
                            }
                            else -> {
                                tv.text = ""
                                tv.visibility = View.GONE
                            }
                        }
                    }
                    seekBar.setCallback(object : QMUISlider.Callback {
                        override fun onProgressChange(seekBar: QMUISlider?, progress: Int, max: Int, fromUser: Boolean) {
                            changeLight(progress)
                        }

                        // Follows the brightness pattern but on coldLightLevel and the cold light
                        // flag: the level is stored first, 0 disables cold light, and anything
                        // else enables it if it is off.
                        private fun changeLight(progress: Int) {
                                SFB.screenHelper.coldLightLevel = progress
                            if (progress == 0) {
                                SFB.screenHelper.setColdLightEnable(false)
                            } else {
                                if (!SFB.screenHelper.isColdLightEnable) {
                                    SFB.screenHelper.setColdLightEnable(true)
                                }
                            }
                            renderPopView()
                            KVLog.EInkLauncher.Status_Bar_Backlight.report(progress.toString())
                            renderColdLightButtons(this@item)
                        }

                        override fun onLongTouch(seekBar: QMUISlider?, progress: Int, max: Int) {
                        }

                        override fun onTouchDown(seekBar: QMUISlider?, progress: Int, max: Int, hitView: Boolean) {
                        }

                        override fun onTouchUp(seekBar: QMUISlider?, progress: Int, max: Int) {
                        }

                        override fun onStartMoving(seekBar: QMUISlider?, progress: Int, max: Int) {
                        }

                        override fun onStopMoving(seekBar: QMUISlider?, progress: Int, max: Int) {
                        }
                    })
                }.lparams(matchParent, wrapContent) {
                    topToBottom = brightItem.id
                }
                renderPopView()
            }

            // Disables minus at progress 0 and plus when progress equals the tick count. With the
            // tickCount of 10 set in renderPopView, progress 10 disables plus, while 5 leaves both
            // buttons enabled.
            private fun renderBrightnessButtons(view: Item) {
                view.leftButton.isEnabled = view.seekBar.getCurrentProgress() != 0
                view.rightButton.isEnabled = view.seekBar.getCurrentProgress() != view.seekBar.getTickCount()
            }
            // Same end-of-range rule as renderBrightnessButtons, applied to the color temperature
            // row.
            private fun renderColdLightButtons(view: Item) {
                view.leftButton.isEnabled = view.seekBar.getCurrentProgress() != 0
                view.rightButton.isEnabled = view.seekBar.getCurrentProgress() != view.seekBar.getTickCount()
            }

            // Redraws all three rows from screenHelper. It resets the tick counts to 10, takes
            // slider positions from the stored levels when a light is enabled and forces them to 0
            // when it is disabled, and picks each switch icon from the flags and the screen mode.
            fun renderPopView(retry: Boolean = true) {
                brightItem.seekBar.tickCount = 10
                coldItem.seekBar.tickCount = 10
                if (SFB.screenHelper.isBrightEnable) {
                    brightItem.switch.setImageDrawable(
                        QMUIDrawableHelper.getVectorDrawable(
                            brightItem.switch.context,
                            R.drawable.icon_general_switch_on
                        )
                    )
                    // When enabled, the slider mirrors the stored level, which
                    // setColdLightAsWarmLightLevel keeps non-negative.
                    brightItem.seekBar.currentProgress = SFB.screenHelper.brightLevel
                } else {
                    // A disabled backlight always shows 0 whatever brightLevel holds, which
                    // matches the rule in changeLight that 0 means off.
                    brightItem.seekBar.currentProgress = 0
                    brightItem.switch.setImageDrawable(
                        QMUIDrawableHelper.getVectorDrawable(
                            brightItem.switch.context,
                            R.drawable.icon_general_switch_off
                        )
                    )

                }

                if (SFB.screenHelper.isColdLightEnable) {
                    coldItem.switch.setImageDrawable(
                        QMUIDrawableHelper.getVectorDrawable(
                            coldItem.switch.context,
                            R.drawable.icon_general_switch_on
                        )
                    )
                    // Cold light follows the same rule: its stored level is shown only while the
                    // flag is on.
                    coldItem.seekBar.currentProgress = SFB.screenHelper.coldLightLevel
                } else {
                    coldItem.seekBar.currentProgress = 0
                    coldItem.switch.setImageDrawable(
                        QMUIDrawableHelper.getVectorDrawable(
                            coldItem.switch.context,
                            R.drawable.icon_general_switch_off
                        )
                    )

                }
                // Only Normal and Fast have icons; for any other mode the refresh switch keeps its
                // previous drawable.
                when (SFB.screenHelper.getScreenMode()) {
                    ScreenMode.Normal -> {
                        refreshMode.switch.setImageDrawable(
                            QMUIDrawableHelper.getVectorDrawable(
                                refreshMode.switch.context,
                                R.drawable.icon_general_switch_off
                            )
                        )
                    }
                    ScreenMode.Fast -> {
                        refreshMode.switch.setImageDrawable(
                            QMUIDrawableHelper.getVectorDrawable(
                                refreshMode.switch.context,
                                R.drawable.icon_general_switch_on
                            )
                        )
                    }
                    else -> {

                    }
                }
                // Render once more after a short delay
                GlobalScope.launch(Dispatchers.Main) {
                    // Runs on the main thread because it touches views; the 100 ms wait lets the
                    // helper's state settle before reading it again.
                    delay(100)
                    // A call with retry true schedules exactly one more render, and that second
                    // call passes false, so the chain stops after one extra pass. Each slider
                    // change and switch click therefore produces two renders.
                    if(retry) {
                        renderPopView(false)
                    }
                }
            }
        }
    }

    /**
     * Builds an Item through Anko's ankoView with theme 0, runs init with the new row as receiver,
     * and adds the row to this ViewManager. The row is returned so callers can chain lparams on
     * it.
     */
    internal inline fun ViewManager.item(init: Item.() -> Unit) = ankoView({ Item(it) }, 0) {
        init()
    }

    /**
     * One popup row: the title sits at the top left with the switch at the right edge, and below
     * the title a minus button, a slider and a plus button share one line.
     */
    class Item(context: Context): _QMUIConstraintLayout(context) {
        val title: QMUISpanTouchFixTextView
        val switch: ImageView
        val leftButton: WRMinusButton
        val rightButton: WRPlusButton
        val seekBar: WRHighSeekBar
        init {
            setPadding(0, dip(19), 0, dip(24))
            // The title is bold, and its 16 sp base size passes through FontSizeManager so it
            // follows the app's font scaling.
            title = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(16f)
                }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(wrapContent, wrapContent) {
                topToTop = constraintParentId
                leftToLeft = constraintParentId
                topMargin = dip(1)
            }
            // The switch is bottom-aligned with the title rather than centred on it.
            switch = imageView().lparams(wrapContent, wrapContent) {
                bottomToBottom = title.id
                rightToRight = constraintParentId
            }
            // The minus and plus buttons are square, with each side equal to the slider's bar
            // height.
            leftButton = ankoView({ WRMinusButton(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
            }.lparams(wrapContent, wrapContent) {
                topToBottom = title.id
                topMargin = dimen(R.dimen.slider_top_margin)
                leftToLeft = constraintParentId
                width = dimen(R.dimen.slider_height)
                height = dimen(R.dimen.slider_height)
            }
            rightButton = ankoView({ WRPlusButton(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
            }.lparams(wrapContent, wrapContent) {
                topToBottom = title.id
                topMargin = dimen(R.dimen.slider_top_margin)
                rightToRight = constraintParentId
                width = dimen(R.dimen.slider_height)
                height = dimen(R.dimen.slider_height)
            }
            // Width 0 lets the slider stretch between the minus and plus buttons with 8 dp gaps on
            // each side. The initial tickCount of 1 is replaced by 10 on the first renderPopView.
            seekBar = ankoView({ WRHighSeekBar(it) }, 0) {
                setBarHeight(dimen(R.dimen.slider_height))
                tickCount = 1
            }.lparams(0, wrapContent) {
                topToBottom = title.id
                topMargin = dimen(R.dimen.slider_top_margin)
                leftToRight = leftButton.id
                rightToLeft = rightButton.id
                leftMargin = dip(8)
                rightMargin = dip(8)
            }
            // Enlarges the switch's touch area by 10 dp so the small icon is easier to hit.
            QMUIViewHelper.expendTouchArea(switch, dip(10))
        }

    }

    /**
     * Bond changes and connection changes both re-run renderDivider, while Bluetooth adapter state
     * changes in onStateChange are ignored.
     */
    override fun onBoundChange(device: BluetoothDevice, bondState: Int) {
        renderDivider()
    }

    override fun onStateChange(blueState: Int) {
    }

    override fun onConnectChange(device: BluetoothDevice, state: Int) {
        renderDivider()
    }

    private fun renderDivider() {
    }
}
