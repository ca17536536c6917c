/*
 * Builds a vertical Bluetooth popup panel with a header holding a toggle switch, a bonded-device
 * list and a nearby-device list (each capped at three), and a settings footer, separated by spacer
 * views. renderContent reads adapter state from SFB.bluetoothHelper, fills both lists, and swaps
 * the switch icon and footer visibility. addDevice adds newly discovered devices to the nearby
 * list. Both methods end in setSpacingAndDivider, which shows spacers and the footer divider only
 * when a list reports needShow. A tap disables the switch, and renderContent re-enables it once
 * Bluetooth has actually changed state.
 */
package com.tencent.calvaza.topstatusbar.itemview.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.maskview.TopStatusMaskClickWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.topstatusbar.watch.TopStatusClickWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanHeiTiTextView

import kotlin.math.roundToInt

import moai.core.watcher.Watchers

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageView
import org.jetbrains.anko.view

class BlueToothPopContentView(context: Context) : _QMUILinearLayout(context) {
    private val header: QMUIConstraintLayout
    private val headerBottomSpace: View
    private val bondList: BlueToothPopRecyclerView
    private val listMiddleSpace: View
    private val nearList: BlueToothPopRecyclerView
    private val footerTopSpace: View
    private val footer: QMUIConstraintLayout
    /**
     * Assigned inside the header's init block, so it is set before any click handler or
     * renderContent can touch it.
     */
    private lateinit var switch_: ImageView

    //点击开关时的蓝牙状态，状态变化后再恢复开关可点击
    private var switchClickStatus: Boolean? = null

    init {
        orientation = VERTICAL

        header = ankoView({ _QMUIConstraintLayout(it) }, theme = 0) {
            id = QMUIViewHelper.generateViewId()
            setPadding(dip(24), 0, dip(24), 0)
            ankoView({ WRTextView(it) }, theme = 0) {
                text = "蓝牙"
                textSize = 16f
                typeface = Typeface.DEFAULT_BOLD
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    alignParentVer()
                    leftToLeft = constraintParentId
                }
            }
            imageView {
                // The log event names the direction of the toggle, judged from the state before
                // toggleBluetooth runs.
                onClick {
                    if (SFB.bluetoothHelper.isBluetoothEnabled()){
                        KVLog.EInkLauncher.Status_Bar_Bluetooth_Switch_Off.report()
                    }else{
                        KVLog.EInkLauncher.Status_Bar_Bluetooth_Switch_On.report()
                    }
                    // The state is saved before the switch is disabled and toggled, so
                    // renderContent can detect the change; until then, repeated taps cannot issue
                    // a second toggle.
                    switchClickStatus = SFB.bluetoothHelper.isBluetoothEnabled()
                    switch_.isEnabled = false
                    SFB.bluetoothHelper.toggleBluetooth()
                }
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    alignParentVer()
                    rightToRight = constraintParentId
                }
                switch_ = it
            }
        }
        header.layoutParams = LinearLayout.LayoutParams(matchParent, dip(60))

        // All three spacers start GONE, and setSpacingAndDivider alone decides when they show.
        headerBottomSpace = view {
            id = QMUIViewHelper.generateViewId()
            visibility = View.GONE
        }
        headerBottomSpace.layoutParams = LinearLayout.LayoutParams(matchParent, dip(17))

        bondList = blueToothPopRecyclerView {
            id = QMUIViewHelper.generateViewId()
            setTitle("已配对的蓝牙设备")
        }
        bondList.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

        listMiddleSpace = view {
            id = QMUIViewHelper.generateViewId()
            visibility = View.GONE
        }
        listMiddleSpace.layoutParams = LinearLayout.LayoutParams(matchParent, dip(8))

        nearList = blueToothPopRecyclerView {
            id = QMUIViewHelper.generateViewId()
            setTitle("附近的蓝牙设备")
        }
        nearList.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

        footerTopSpace = view {
            id = QMUIViewHelper.generateViewId()
            visibility = View.GONE
        }
        footerTopSpace.layoutParams = LinearLayout.LayoutParams(matchParent, dip(12))

        // Starts GONE (set below) and is shown only by renderContent when Bluetooth is on; a tap
        // notifies both click watchers and reports a log event.
        footer = ankoView({ _QMUIConstraintLayout(it) }, theme = 0) {
            setPadding(dip(24), dip(19), dip(23), dip(19))
            background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
            onClick {
                Watchers.of(TopStatusClickWatcher::class.java).clickGotoBlueTooth()
                Watchers.of(TopStatusMaskClickWatcher::class.java).onClick()
                KVLog.EInkLauncher.Status_Bar_Bluetooth_Preference.report()
            }
            ankoView({ SiYuanHeiTiTextView(it) }, theme = 0) {
                text = "蓝牙设置"
                textSize = 15f
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.eink_s_normal_text_color
                    )
                )
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    alignParentVer()
                    leftToLeft = constraintParentId
                }
            }
            imageView {
                // The disabled arrow is mutated before its alpha is set to 128 (0.5 * 255 = 127.5,
                // rounded), so the fade does not reach other drawables sharing the same state.
                val arrowIcon = Drawables.getDrawable(this.context, R.drawable.icon_general_arrow)!!
                val arrowPressedIcon =
                    Drawables.getDrawable(this.context, R.drawable.icon_general_arrow, android.R.color.white)
                val arrowDisableIcon =
                    Drawables.getDrawable(this.context, R.drawable.icon_general_arrow)!!.mutate().apply {
                        alpha = (0.5 * 255).roundToInt()
                    }
                // StateListDrawable uses the first state set that matches, so the disabled entry
                // must come before pressed, and the empty set must come last as the fallback.
                setImageDrawable(
                    StateListDrawable().apply {
                        addState(
                            intArrayOf(-android.R.attr.state_enabled),
                            arrowDisableIcon
                        )
                        addState(
                            intArrayOf(android.R.attr.state_pressed),
                            arrowPressedIcon
                        )
                        addState(intArrayOf(), arrowIcon)
                    }
                )
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    alignParentVer()
                    rightToRight = constraintParentId
                }
            }
            visibility = View.GONE
        }
        footer.layoutParams = LinearLayout.LayoutParams(matchParent, dip(56))
    }

    /**
     * Bonded devices are skipped, and the nearby list stops at three: with dataSize 3 a fourth
     * device is ignored, but spacing is still recomputed.
     */
    fun addDevice(device: BluetoothDevice) {
        if (!SFB.bluetoothHelper.isBound(device) && nearList.dataSize < 3) {
            nearList.add(device)
        }
        setSpacingAndDivider()
    }

    /**
     * Call it again after Bluetooth state changes, because it is also what re-enables the switch
     * after a tap.
     */
    fun renderContent(scan: Boolean = false) {
        if (SFB.bluetoothHelper.isBluetoothEnabled()) {
            // The header divider has real height only while Bluetooth is on; the off branch passes
            // height 0, which hides it.
            header.onlyShowBottomDivider(
                dip(24),
                dip(24),
                context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                ContextCompat.getColor(context, com.tencent.qbar.R.color.divider)
            )
            switch_.setImageDrawable(
                QMUIDrawableHelper.getVectorDrawable(
                    switch_.context,
                    R.drawable.icon_general_switch_on
                )
            )

            footer.visibility = View.VISIBLE

            // Discovery starts when a scan is requested or nothing is cached, but the list renders
            // right away from the current cache; later finds arrive through addDevice.
            if (scan || SFB.bluetoothHelper.getScanDevices().isEmpty()) {
                SFB.bluetoothHelper.startDiscovery()
            }
            nearList.render(SFB.bluetoothHelper.getScanDevices().take(3))
            // Connected devices sort first, because true sorts above false when descending, and
            // the stable sort keeps the rest in order: [A off, B on, C off, D on] gives B, D, A
            // after take(3).
            bondList.render(
                SFB.bluetoothHelper.getBondedDevices()
                    .toList()
                    .sortedByDescending { SFB.bluetoothHelper.isConnected(it) }
                    .take(3)
            )

        } else {
            header.onlyShowBottomDivider(
                dip(24),
                dip(24),
                0,
                ContextCompat.getColor(context, com.tencent.qbar.R.color.divider)
            )
            // With Bluetooth off both lists are emptied, so setSpacingAndDivider hides every
            // spacer.
            nearList.render(mutableListOf())
            bondList.render(mutableListOf())
            switch_.setImageDrawable(
                QMUIDrawableHelper.getVectorDrawable(
                    switch_.context,
                    R.drawable.icon_general_switch_off
                )
            )

            footer.visibility = GONE
        }

        // The switch comes back only when a tap is pending and the state has flipped. For example,
        // tapped while on (true) and now off (false): the flag resets and the switch is enabled
        // 500 ms later. A render with the state unchanged leaves the switch disabled.
        if (switchClickStatus != SFB.bluetoothHelper.isBluetoothEnabled() && switchClickStatus != null) {
            switchClickStatus = null
            switch_.postDelayed({
                switch_.isEnabled = true
            }, 500)
        }
        setSpacingAndDivider()
    }

    /**
     * The divider and spacers are first reset to hidden and then turned back on as needed. The top
     * and bottom spacers and the footer divider appear when either list shows; the middle spacer
     * needs both.
     */
    private fun setSpacingAndDivider() {
        footer.onlyShowTopDivider(dip(24), dip(24), 0, ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))

        headerBottomSpace?.visibility = GONE
        listMiddleSpace?.visibility = GONE
        footerTopSpace?.visibility = GONE
        if (nearList.needShow || bondList.needShow) {
            footer.onlyShowTopDivider(
                dip(24),
                dip(24),
                context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                ContextCompat.getColor(context, com.tencent.qbar.R.color.divider)
            )
            headerBottomSpace?.visibility = View.VISIBLE
            footerTopSpace?.visibility = View.VISIBLE
            if (nearList.needShow && bondList.needShow) {
                listMiddleSpace?.visibility = View.VISIBLE
            }
        }
    }
}
