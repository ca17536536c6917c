/*
 * Places a caller-supplied content view under a fixed-height status bar, with the time on the left
 * and volume, bluetooth, brightness, wifi and battery items on the right, and two full-size
 * click-catching masks. The init block builds every child in z-order, fills itemMap and sets the
 * first dividers. Afterwards, watcher callbacks toggle item visibility, the masks and the bar
 * itself; these callbacks are bound only while the view is attached and run on the main thread.
 * setItemShow and updateDivider rerun renderItemDivider to decide which right-hand item drops its
 * left divider. ignoreTopStatus moves the content view's top anchor so the content sits either
 * under the bar or from the container top.
 */
package com.tencent.calvaza.topstatusbar.itemview

import android.content.Context
import android.media.AudioManager
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.maskview.FullMaskClickWatcher
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.maskview.TopStatusMaskClickWatcher
import com.tencent.calvaza.maskview.WRMaskView
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.topstatusbar.itemview.battery.TopStatusBatteryItem
import com.tencent.calvaza.topstatusbar.itemview.bluetooth.TopStatusBlueToothItem
import com.tencent.calvaza.topstatusbar.itemview.wifi.TopStatusWifiItem
import com.tencent.calvaza.topstatusbar.watch.TopStatusActionWatcher
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.util.WRLog
import moai.core.watcher.Watchers
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import rx.android.schedulers.AndroidSchedulers

class TopStatusContainer(val view: View?, context: Context): _QMUIConstraintLayout(context),
    MaskCall, TopStatusActionWatcher, TopStatusShowWatcher {

    companion object {
        private const val TAG = "TopStatusContainer"
        /**
         * Computed once from the application context and shared by every instance; 44dp at density
         * 2.0 gives 88px.
         */
        val TOP_STATUS_BAR_HEIGHT = ModuleContext.app.context.dip(44)
    }
    
    /**
     * Filled at the end of init and read only by hideAllItem and showAllItem.
     */
    private val itemMap = HashMap<TopStatusItemType, BaseTopStatusItem>()

    /**
     * Generated before the bar exists so the content view's params can already refer to it.
     */
    private val topStatusBarId = QMUIViewHelper.generateViewId()

    /**
     * Kept as a field so ignoreTopStatus can change the same params object later.
     */
    private val contentViewLayoutParams: ConstraintLayout.LayoutParams

    private val topStatusMask: View

    /**
     * Each item is assigned inside a builder lambda in init, before renderItemDivider first reads
     * them.
     */
    private lateinit var time: TopStatusTimeItem
    private lateinit var volume: TopStatusVolumeItem
    private lateinit var bluetooth: TopStatusBlueToothItem
    private lateinit var brightness: TopStatusBrightnessItem
    private lateinit var wifiitem: TopStatusWifiItem
    private lateinit var battery: TopStatusBatteryItem

    private val topStatusBar: QMUIConstraintLayout

    private val fullMask: View
    
    init {
        // A size of 0 means match constraints, so the content spans the full width and fills from
        // the bar's bottom to the parent's bottom.
        contentViewLayoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
            alignParentHor()
            topToBottom = topStatusBarId
            bottomToBottom = constraintParentId
        }
        // Added first, so every later child draws above the content.
        addView(view, contentViewLayoutParams)

        // Covers the whole container but is added before the bar, so the bar draws over its top
        // part.
        topStatusMask = ankoView({ WRMaskView(it) }, 0) {
            visibility = View.GONE
            onClick {
                Watchers.of(TopStatusMaskClickWatcher::class.java).onClick()
            }
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                alignParent4()
            }
        }

        // The bar's height is fixed at TOP_STATUS_BAR_HEIGHT, and each item group fills that
        // height.
        topStatusBar = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            id = topStatusBarId
            backgroundColor = ContextCompat.getColor(context, R.color.white)

            linearLayout {
                time = ankoView({ TopStatusTimeItem(it) }, 0) {}.lparams(width = wrapContent, height = matchParent)
            }.apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    wrapContent,
                    matchParent
                ).apply {
                    leftToLeft = constraintParentId
                }
            }

            linearLayout {
                volume = ankoView({ TopStatusVolumeItem(it) }, 0) {}.lparams(width = wrapContent, height = matchParent)
                bluetooth = ankoView({ TopStatusBlueToothItem(it) }, 0) {}.lparams(width = wrapContent, height = matchParent)
                brightness = ankoView({ TopStatusBrightnessItem(it) }, 0) {}.lparams(width = wrapContent, height = matchParent)
                wifiitem = ankoView({ TopStatusWifiItem(it) }, 0) {}.lparams(width = wrapContent, height = matchParent)
                battery = ankoView({ TopStatusBatteryItem(it) }, 0) {}.lparams(width = wrapContent, height = matchParent)
                // On these devices bluetooth stays visible and volume depends on the headset
                // state; on all others both are hidden. Headset state is read only here, at
                // construction.
                if (SFB.isOnyxThirdGeneration() || SFB.isOnyx()) {
                    // The volume item is only shown while a wired or bluetooth headset is connected
                    try {
                        val audioManager = ContextCompat.getSystemService(ModuleContext.app.context, AudioManager::class.java)
                        volume.visibility = if ((audioManager != null) && (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn())) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }catch (e: Throwable){
                        volume.visibility = View.GONE
                    }
                } else {
                    bluetooth.visibility = View.GONE
                    volume.visibility = View.GONE
                }
            }.apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    wrapContent,
                    matchParent
                ).apply {
                    rightToRight = constraintParentId
                }
            }
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(0, TOP_STATUS_BAR_HEIGHT).apply {
                alignParentHor()
                topToTop = constraintParentId
            }
        }

        // Added last, so it sits above the bar as well and takes clicks for the whole container
        // when visible.
        fullMask = ankoView({ WRMaskView(it) }, 0) {
            visibility = View.GONE
            onClick {
                Watchers.of(FullMaskClickWatcher::class.java).onClick()
            }
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                alignParent4()
            }
        }

        itemMap[TopStatusItemType.Time] = time
        itemMap[TopStatusItemType.Volume] = volume
        itemMap[TopStatusItemType.Brightness] = brightness
        itemMap[TopStatusItemType.BlueTooth] = bluetooth
        itemMap[TopStatusItemType.WifiItem] = wifiitem
        itemMap[TopStatusItemType.Battery] = battery

        // Runs after the builders have set the initial visibilities, so the first visible
        // right-hand item is already known.
        renderItemDivider()
    }

    /**
     * First gives a left divider to brightness, battery, bluetooth and, when not on RK, wifi; the
     * volume item never gets one here. It then removes the divider from the first visible item,
     * checked in layout order. Example: if volume and bluetooth are gone, brightness loses its
     * divider while wifi and battery keep theirs.
     */
    private fun renderItemDivider() {
        brightness.showLeftDivider()
        battery.showLeftDivider()
        bluetooth.showLeftDivider()
        if (!SFB.isRK()) {
            wifiitem.showLeftDivider()
        }

        // The first visible item on the right side has no left divider
        when {
            volume.visibility == View.VISIBLE -> volume
            bluetooth.visibility == View.VISIBLE -> bluetooth
            brightness.visibility == View.VISIBLE -> brightness
            wifiitem.visibility == View.VISIBLE -> wifiitem
            battery.visibility == View.VISIBLE -> battery
            else -> null
        }?.hideLeftDivider()
    }

    /**
     * isShown also requires every ancestor to be visible, so a request is ignored while the item
     * or the bar is hidden. Unknown types map to null and are dropped.
     */
    override fun clickItem(type: TopStatusItemType) {
        when (type) {
            TopStatusItemType.Time -> time
            TopStatusItemType.Volume -> volume
            TopStatusItemType.Brightness -> brightness
            TopStatusItemType.BlueTooth -> bluetooth
            TopStatusItemType.WifiItem -> wifiitem
            TopStatusItemType.Battery -> battery
            else -> null
        }?.run {
            if (isShown) {
                performClick()
            }
        }

    }

    /**
     * Dividers are not recomputed here.
     */
    override fun hideAllItem() {
        itemMap.forEach{
            it.value.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Setting the unused anchor to NO_ID clears it, so only one top constraint is ever active.
     * With ignore true, the content starts at the container top beneath the bar; with false, it
     * returns below the bar.
     */
    fun ignoreTopStatus(ignore: Boolean) {
        if (ignore) {
            contentViewLayoutParams.topToTop = constraintParentId
            contentViewLayoutParams.topToBottom = View.NO_ID
        } else {
            contentViewLayoutParams.topToTop = View.NO_ID
            contentViewLayoutParams.topToBottom = topStatusBarId
        }
    }

    /**
     * Binding with the main-thread scheduler delivers watcher callbacks on the UI thread;
     * unbinding on detach stops callbacks to a detached container.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Watchers.bind(this, AndroidSchedulers.mainThread())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Watchers.unbind(this)
    }
    
    /**
     * Turns every non-exact spec into EXACTLY at its given size, so the container always takes all
     * offered space. For example, AT_MOST 1080 becomes EXACTLY 1080, and UNSPECIFIED with size 0
     * becomes EXACTLY 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val width = if (widthMode != MeasureSpec.EXACTLY) {
            MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
        } else {
            widthMeasureSpec
        }

        val height = if (heightMode != MeasureSpec.EXACTLY) {
            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(width, height)
    }

    /**
     * Types with no matching item become null and are skipped. Example: hiding [Volume] makes
     * bluetooth the first visible item, so it loses its divider. Because renderItemDivider
     * re-shows the dividers first, an item that lost its divider earlier gets it back.
     */
    override fun setItemShow(list: List<TopStatusItemType>, toShow: Boolean) {
        list.map {
            when (it) {
                TopStatusItemType.Time -> time
                TopStatusItemType.Volume -> volume
                TopStatusItemType.Brightness -> brightness
                TopStatusItemType.BlueTooth -> bluetooth
                TopStatusItemType.WifiItem -> wifiitem
                TopStatusItemType.Battery -> battery
                else -> null
            }
        }.forEach {
            it?.visibility = if (toShow) View.VISIBLE else View.GONE
        }
        renderItemDivider()
    }

    /**
     * Makes visible even the volume and bluetooth items that init hid for the device, and leaves
     * dividers as they were.
     */
    override fun showAllItem() {
        itemMap.forEach {
            it.value.apply {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Delegates straight to the battery item.
     */
    override fun showCharging() {
        battery.showCharging()
    }

    override fun showFullMask(show: Boolean) {
        if (show) {
            fullMask.visibility = View.VISIBLE
        } else {
            fullMask.visibility = View.GONE
        }
    }

    /**
     * ConstraintLayout collapses a GONE widget, so gone=true lets the content anchored to the
     * bar's bottom move up to the top. INVISIBLE keeps the bar's 44dp space.
     */
    override fun showTopStatus(show: Boolean, gone: Boolean) {
        WRLog.log(Log.INFO, TAG, "showTopStatus:$show")
        if (show) {
            topStatusBar.visibility = View.VISIBLE
        } else {
            if (gone) {
                topStatusBar.visibility = View.GONE
            } else {
                topStatusBar.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Passing zero height and color draws no bottom divider.
     */
    override fun showTopStatusDivider(show: Boolean) {
        if (show) {
            topStatusBar.onlyShowBottomDivider(0, 0, context.dimen(R.dimen.list_divider_height),
                ContextCompat.getColor(context, R.color.divider))
        } else {
            topStatusBar.onlyShowBottomDivider(0, 0, 0,
                0)
        }
    }

    override fun showTopStatusMask(show: Boolean) {
        if (show) {
            topStatusMask.visibility = View.VISIBLE
        } else {
            topStatusMask.visibility = View.GONE
        }
    }

    /**
     * Posting defers the recomputation until after work already queued on the main thread, such as
     * pending visibility changes.
     */
    override fun updateDivider() {
        post {
            renderItemDivider()
        }
    }
}
