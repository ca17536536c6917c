/*
 * Builds the drop-down content of a status-bar Wi-Fi panel and shows the current Wi-Fi state. It
 * is a vertical stack of a header with a toggle switch, a saved-networks list, a nearby-networks
 * list, a loading text, and a settings footer, with spacers between them. A tap on the switch
 * flips the radio through SFB.wifiHelper, shows the "on" state right away and locks the switch.
 * renderContent must then be called whenever the Wi-Fi state or the scan results change. It
 * redraws the lists, dividers and spacers, and unlocks the switch once the real radio state
 * differs from the state recorded at the tap.
 */
package com.tencent.calvaza.topstatusbar.itemview.wifi

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.net.wifi.WifiManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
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
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.maskview.TopStatusMaskClickWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.topstatusbar.watch.TopStatusClickWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanHeiTiTextView
import com.tencent.calvaza.util.WRLog
import kotlin.math.roundToInt
import moai.core.watcher.Watchers
import org.jetbrains.anko.appcompat.v7.leftPadding
import org.jetbrains.anko.appcompat.v7.verticalMargin
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageView
import org.jetbrains.anko.view

class WifiPopContentView(context: Context) : _QMUILinearLayout(context) {

    /**
     * Holds the Wi-Fi enabled state read at the moment of a switch tap, or null when no tap is
     * waiting. renderContent re-enables the switch once the real state no longer equals this
     * value.
     */
    private var switchClickStatus: Boolean? = null

    /**
     * Declared lateinit because it is assigned inside the header's builder lambda in init, not in
     * a constructor expression.
     */
    private lateinit var switch_: ImageView

    /**
     * The tap target for the Wi-Fi toggle. It wraps switch_ with 15dp of extra left padding, so
     * the touch area is wider than the icon.
     */
    private lateinit var switchContainer: QMUIConstraintLayout

    private val header: QMUIConstraintLayout
    private val headerBottomSpace: View
    private val bondList: WifiPopRecyclerView
    private val listMiddleSpace: View
    private val nearList: WifiPopRecyclerView
    private val emptyTextView: AppCompatTextView
    private val footerTopSpace: View
    private val footer: QMUIConstraintLayout

    init {
        // Each ankoView or view call below adds its child to this layout in call order. The
        // on-screen stack is therefore header, headerBottomSpace, bondList, listMiddleSpace,
        // nearList, emptyTextView, footerTopSpace, footer.
        orientation = VERTICAL
        header =
            ankoView({ _QMUIConstraintLayout(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                setPadding(dip(24), 0, dip(24), 0)
                addView(
                    WRTextView(context).apply {
                        text = "无线局域网"

                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(16f)
                        }

                        typeface = Typeface.DEFAULT_BOLD
                    },
                    ConstraintLayout.LayoutParams(wrapContent, wrapContent).also {
                        it.alignParentVer()
                        it.leftToLeft = constraintParentId
                    },
                )
                // Right-aligned and as tall as the 60dp header, so the whole right edge of the
                // header responds to taps.
                switchContainer =
                    ankoView({ _QMUIConstraintLayout(it) }, 0) {
                        leftPadding = dip(15)
                        switch_ =
                            imageView().apply {
                                layoutParams =
                                    ConstraintLayout.LayoutParams(wrapContent, wrapContent).also {
                                        it.alignParentVer()
                                    }
                            }
                    }.apply {
                        layoutParams =
                            ConstraintLayout.LayoutParams(wrapContent, matchParent).also {
                                it.alignParentVer()
                                it.rightToRight = constraintParentId
                            }
                    }
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, dip(60))
            }
        // This spacer and the other two start GONE. Only setSpacingAndDivider turns them on,
        // depending on which lists are showing.
        headerBottomSpace =
            view {
                id = QMUIViewHelper.generateViewId()
                visibility = View.GONE
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, dip(17))
            }
        bondList =
            ankoView({ WifiPopRecyclerView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                setTitle("已保存的无线局域网")
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }
        listMiddleSpace =
            view {
                id = QMUIViewHelper.generateViewId()
                visibility = View.GONE
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, dip(8))
            }
        nearList =
            ankoView({ WifiPopRecyclerView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                setTitle("附近的无线局域网")
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }

        // Shows the loading text between turning Wi-Fi on and the first non-empty results. It
        // starts GONE, the switch tap shows it, and renderContent hides it. Its visibility also
        // makes renderContent and setSpacingAndDivider skip the "off" layout.
        emptyTextView = ankoView({ WRTextView(it) }, 0) {
            setPadding(0, dip(7), 0, dip(7))
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(15f)
            }
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
            text = "加载中…"
            gravity = Gravity.CENTER_HORIZONTAL
            visibility = View.GONE
        }.apply {

            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                verticalMargin = dip(60)
            }
        }

        footerTopSpace =
            view {
                id = QMUIViewHelper.generateViewId()
                visibility = View.GONE
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, dip(12))
            }
        // Settings row, hidden until Wi-Fi is on. Its top divider height is set by
        // setSpacingAndDivider.
        footer =
            ankoView({ _QMUIConstraintLayout(it) }, 0) {
                setPadding(dip(24), dip(19), dip(23), dip(19))
                background =
                    ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
                addView(
                    SiYuanHeiTiTextView(context).apply {
                        text = "无线局域网设置"
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(15f)
                        }
                        typeface = Typeface.DEFAULT_BOLD
                        setTextColor(
                            ContextCompat.getColorStateList(
                                context,
                                R.color.eink_s_normal_text_color,
                            ),
                        )
                    },
                    ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        leftToLeft = constraintParentId
                        alignParentVer()
                    },
                )
                imageView {
                    // The first matching state in a StateListDrawable wins, so the order of the
                    // states below matters. Disabled takes priority, then pressed uses the
                    // white-tinted arrow, and the empty state set matches everything else.
                    val shitDrawable = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!
                    val shitRelease = Drawables.getDrawable(context, R.drawable.icon_general_arrow,android.R.color.white)
                    val shitDisable = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!
                    // mutate gives this drawable its own state, so the 50% alpha (255 * 0.5 =
                    // 127.5, rounded to 128) is not shared with other drawables loaded from the
                    // same resource.
                    val alphaDrawable = shitDisable.mutate()
                    alphaDrawable.alpha = (255 * 0.5).roundToInt()

                    val shitDrawableStateDrawable = StateListDrawable()
                    shitDrawableStateDrawable.addState(intArrayOf(-android.R.attr.state_enabled), alphaDrawable)
                    shitDrawableStateDrawable.addState(intArrayOf(android.R.attr.state_pressed), shitRelease)
                    shitDrawableStateDrawable.addState(intArrayOf(), shitDrawable)
                    setImageDrawable(shitDrawableStateDrawable)
                }.apply {
                    layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        rightToRight = constraintParentId
                        alignParentVer()
                    }
                }
                // A tap reports through both watchers (go to Wi-Fi settings, then the mask click)
                // and logs the event.
                onClick {
                    Watchers.of(TopStatusClickWatcher::class.java).clickGotoWifi()
                    Watchers.of(TopStatusMaskClickWatcher::class.java).onClick()
                    KVLog.EInkLauncher.Status_Bar_WLAN_Preference.report()
                }
                visibility = View.GONE
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }

        // The state before the toggle is recorded first. The container is then disabled so
        // repeated taps cannot fire before renderContent sees the new state. The container is
        // re-enabled only there.
        switchContainer.onClick {
            if (SFB.wifiHelper.isWifiEnabled) {
                KVLog.EInkLauncher.Status_Bar_WLAN_Switch_Off.report()
            } else {
                KVLog.EInkLauncher.Status_Bar_WLAN_Switch_On.report()
            }
            switchClickStatus = SFB.wifiHelper.isWifiEnabled
            switchContainer.isEnabled = false

            WRLog.log(Log.INFO, "WifiPopContentView", "setWifiEnabled ${!SFB.wifiHelper.isWifiEnabled} WifiPopContentView")
            SFB.wifiHelper.isWifiEnabled = !SFB.wifiHelper.isWifiEnabled
            // Runs when Wi-Fi was off before this tap, meaning it is being turned on. It shows the
            // loading text, the footer, full-height dividers and the "on" icon at once, instead of
            // waiting for the system to report Wi-Fi as enabled.
            if ((switchClickStatus ?: true) == false) {
                emptyTextView?.visibility = View.VISIBLE
                footer?.visibility = View.VISIBLE
                header.onlyShowBottomDivider(
                    dip(24),
                    dip(24),
                    context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                    ContextCompat.getColor(context, com.tencent.qbar.R.color.divider),
                )
                footer.onlyShowTopDivider(
                    dip(24),
                    dip(24),
                    context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                    ContextCompat.getColor(context, com.tencent.qbar.R.color.divider),
                )
                switch_.setImageDrawable(
                    QMUIDrawableHelper.getVectorDrawable(
                        switch_.context,
                        R.drawable.icon_general_switch_on,
                    ),
                )
            }
        }
    }

    /**
     * Registers this view with FontSizeManager only while it is attached. This pairs with the
     * unregister in onDetachedFromWindow, so the fontAdaptive blocks used in init can re-apply
     * text sizes.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FontSizeManager.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FontSizeManager.unRegister(this)
    }

    /**
     * Redraws the panel from the current helper state. When scan is true, a new scan is started
     * after the current results are read, so this call still shows the previous scan. The new
     * results need a later call.
     */
    fun renderContent(scan: Boolean = false) {
        val options = SFB.wifiHelper.isWifiEnabled
        // Wi-Fi on: show the switch as on, show the footer, and fill both lists with at most three
        // entries each.
        if (options) {
            header.onlyShowBottomDivider(
                dip(24),
                dip(24),
                context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                ContextCompat.getColor(context, com.tencent.qbar.R.color.divider),
            )
            switch_.setImageDrawable(
                QMUIDrawableHelper.getVectorDrawable(
                    switch_.context,
                    R.drawable.icon_general_switch_on,
                ),
            )
            footer?.visibility = View.VISIBLE
            // near list
            val nearDevice = SFB.wifiHelper.getScanWifiList().let {
                if (scan) {
                    SFB.wifiHelper.scanWifi()
                }
                // Strongest first, with the signal reduced to levels 0 to 3 by toSignalLevel.
                // sortedWith is stable, so networks on the same level keep the helper's order.
                it.sortedWith(Comparator { o1, o2 -> (toSignalLevel(o2.signalDB) - toSignalLevel(o1.signalDB)) })
            }
            nearList.render(nearDevice.take(3))

            // bond list
            val entity = SFB.wifiHelper.getSavedWifiList().groupBy {
                it.isConnected
            }
            val currentConnectedDevicel = entity[true]?.firstOrNull()
            val historyDeviceList = entity[false]?.sortedWith { o1, o2 -> (toSignalLevel(o2.signalDB) - toSignalLevel(o1.signalDB)) }

            val bondDevice = mutableListOf<WifiDevice>().also {
                currentConnectedDevicel?.let { c ->
                    it.add(c)
                }

                historyDeviceList?.let { h ->
                    it.addAll(h)
                }
            }
            val bondDeviceShowList = bondDevice.take(3)
            bondList.render(bondDeviceShowList)

            // The loading text is hidden once either list has something to show. If both lists are
            // empty, it stays in whatever state the switch tap left it.
            if (bondDeviceShowList.isNotEmpty() || nearDevice.isNotEmpty()) {
                emptyTextView?.visibility = View.GONE
            }
        } else {
            // Wi-Fi off: both lists are always cleared. The "off" look (icon, zero-height header
            // divider, hidden footer) is applied only when the loading text is not showing. This
            // keeps the panel in its "turning on" look while a tap is still pending. isShown is
            // also false whenever an ancestor of the text is not visible.
            nearList.render(mutableListOf())
            bondList.render(mutableListOf())
            if (emptyTextView?.isShown == false) {
                switch_.setImageDrawable(
                    QMUIDrawableHelper.getVectorDrawable(
                        switch_.context, R.drawable.icon_general_switch_off
                    )
                )
                header.onlyShowBottomDivider(
                    dip(24),
                    dip(24),
                    0,
                    ContextCompat.getColor(context, com.tencent.qbar.R.color.divider),
                )
                footer?.visibility = View.GONE
            }
        }

        // The real state differs from the pre-tap state, so the toggle has taken effect. The
        // switch is unlocked after 500ms and the pending value is cleared. The let block runs only
        // while a tap is pending.
        if (switchClickStatus != SFB.wifiHelper.isWifiEnabled) {
            switchClickStatus?.let {
                switchClickStatus = null
                switchContainer.postDelayed({ switchContainer.isEnabled = true }, 500)
            }
        }
        setSpacingAndDivider()
    }

    /**
     * Resets the spacers, then shows them and a full-height footer divider only if at least one
     * list wants to be shown. The middle spacer appears only when both lists show. When the
     * loading text is not showing, the footer divider first gets height 0, and the list check
     * below may overwrite it.
     */
    private fun setSpacingAndDivider() {
        // 加载中状态关闭
        if (emptyTextView?.isShown == false) {
            footer?.onlyShowTopDivider(
                dip(24),
                dip(24),
                0,
                ContextCompat.getColor(context, com.tencent.qbar.R.color.divider),
            )
        }

        headerBottomSpace?.visibility = View.GONE
        footerTopSpace?.visibility = View.GONE
        listMiddleSpace?.visibility = View.GONE

        if (nearList.needShow || bondList.needShow) {
            footer?.onlyShowTopDivider(
                dip(24),
                dip(24),
                context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                ContextCompat.getColor(context, com.tencent.qbar.R.color.divider),
            )
            headerBottomSpace?.visibility = View.VISIBLE
            footerTopSpace?.visibility = View.VISIBLE
            if (nearList.needShow && bondList.needShow) {
                listMiddleSpace?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Maps a dBm reading onto 4 levels, 0 (weakest) to 3. This is coarser than raw dBm, so
     * networks on the same level sort as equal.
     */
    private fun toSignalLevel(signalDB: Int): Int {
        return WifiManager.calculateSignalLevel(
            signalDB,
            4,
        )
    }
}
