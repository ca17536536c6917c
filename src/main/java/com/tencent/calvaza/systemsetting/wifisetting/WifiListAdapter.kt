/*
 * Shows Wi-Fi networks in a RecyclerView as a 12dp spacer, a title row, then one row per
 * WifiDevice, or a single loading row while an empty list is being refreshed. Positions 0 and 1
 * are always the spacer and the title, so a device sits at position minus 2 in wifiList. isBound
 * switches between a saved-networks mode, which has no refresh button, and a nearby-networks mode,
 * which has one. The refresh click clears wifiList, sets refreshClick, redraws and may start a
 * scan through SFB.wifiHelper. wifiList is public and mutable, so any other change to it needs a
 * notify call from whoever makes that change.
 */
package com.tencent.calvaza.systemsetting.wifisetting

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.recyclerview.VH
import kotlin.math.roundToInt
import org.jetbrains.anko.dimen
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class WifiListAdapter(val context: Context) : RecyclerView.Adapter<VH>() {

    /**
     * Read when the title row is created and in every count and type check. In bound mode an empty
     * list shows no rows, not even a loading row.
     */
    var isBound = false
    /**
     * Set by the refresh button and cleared by isScanning once the list has entries. It lets the
     * loading row appear only after the user presses refresh.
     */
    private var refreshClick = false

    var wifiList = mutableListOf<WifiDevice>()

    /**
     * Reading this getter has a side effect: a non-empty list resets refreshClick. After results
     * arrive, a later empty list therefore shows nothing until refresh is pressed again.
     */
    private val isScanning
        get() = wifiList.isEmpty().also {
            if (!it) refreshClick = false
        }

    var onWifiItemClick: (WifiDevice) -> Unit = {}

    /**
     * Example: 5 devices give 7 rows (spacer, title, five networks). An empty list in nearby mode
     * after a refresh gives 3 rows: spacer, title and the loading row at position 2.
     */
    override fun getItemCount() = if (wifiList.isNotEmpty()) {
        // 有数据
        wifiList.size + 2
    } else {
        // 无数据
        if (isScanning && !isBound && refreshClick) {
            // 搜索中
            3
        } else {
            // 无数据
            0
        }
    }

    /**
     * From position 2 on, every row is a network unless the list is empty outside bound mode. That
     * case arises only for the one loading row that getItemCount adds.
     */
    override fun getItemViewType(position: Int): Int = when(position) {
        0 -> ItemTypeSpace
        1 -> ItemTypeTitle
        else -> if (isScanning && !isBound) ItemTypeLoad else ItemTypeWifi
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val wifi = holder.itemView
        if (wifi is WifiItemView) {
            // getOrNull tolerates a position past the list end. The click listener is replaced on
            // each bind, so a recycled row reports its current device.
            wifiList.getOrNull(position - 2)?.let { device ->
                wifi.render(device)
                wifi.onClick {
                    onWifiItemClick(device)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = when(viewType) {
        ItemTypeSpace -> {
            VH(Space(context).apply {
                minimumHeight = dip(12)
            })
        }
        ItemTypeTitle -> {
            // isBound is checked only when this view is created. A title view that RecyclerView
            // keeps and rebinds keeps its mode even if isBound changes later.
            VH(TitleItemView(context).also { view ->
                if (isBound) {
                    view.title.text = "已保存的无线局域网"
                    view.refresh?.visibility = View.GONE
                } else {
                    view.title.text = "附近的无线局域网"
                    // Order matters here. refreshClick must be true and the list empty before
                    // notifyDataSetChanged, so that getItemCount returns 3 and the loading row
                    // appears. The scan starts only when Wi-Fi is enabled; otherwise the loading
                    // row stays for as long as the list is empty.
                    view.refresh.onClick {
                        refreshClick = true
                        wifiList.clear()
                        notifyDataSetChanged()
                        if (SFB.wifiHelper.isWifiEnabled()) {
                            SFB.wifiHelper.scanWifi()
                        }
                    }
                }
            })
        }
        ItemTypeWifi -> {
            VH(WifiItemView(context))
        }
        ItemTypeLoad -> {
            VH(_QMUIConstraintLayout(context).apply {
                WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(14f)
                    }
                    text = "正在加载无线局域网列表…"
                }.also {
                    AnkoInternals.addView(this, it)
                    it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        alignParent4()
                    }
                }
                // The loading row has a fixed 64dp height and spans the full width.
                layoutParams = ConstraintLayout.LayoutParams(matchParent, dip(64))
            })
        }
        else -> throw RuntimeException("Not Support Item Type")
    }

    /**
     * getItemViewType only ever returns these four ids, and onCreateViewHolder throws for any
     * other value.
     */
    companion object {
        private const val ItemTypeSpace = 0
        private const val ItemTypeTitle = 1
        private const val ItemTypeWifi = 2
        private const val ItemTypeLoad = 3
    }

    class TitleItemView(context: Context): _QMUIConstraintLayout(context) {
        val title: TextView

        val refresh: ImageView

        init {
            // The same 20dp inset is passed to onlyShowTopDivider so that the divider lines up
            // with the padded title and button.
            val padding = dip(20)
            setPadding(padding, 0, padding, 0)
            title = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                id = QMUIViewHelper.generateViewId()
                textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(16f)
                }
                typeface = Typeface.DEFAULT_BOLD
            }.also {
                AnkoInternals.addView(this, it)
                it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    topMargin = dip(22)
                    bottomMargin = dip(9)
                    alignParentVer()
                    leftToLeft = constraintParentId
                }
            }
            // A StateListDrawable uses the first entry that matches. The pressed icon is therefore
            // added before the empty state set, which matches every state.
            refresh = WRStateListImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                val radius = dip(14)
                setRadius(radius)
                val drawable1 = Drawables.getDrawable(context, R.drawable.icon_lecture_switch)!!
                val drawable2 = Drawables.getDrawable(context, R.drawable.icon_lecture_switch_select)!!
                setImageDrawable(StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_pressed), drawable2)
                    addState(intArrayOf(), drawable1)
                })
            }.also {
                AnkoInternals.addView(this, it)
                it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    topMargin = dip(16)
                    bottomMargin = dip(8)
                    alignParentVer()
                    rightToRight = constraintParentId
                }
            }
            onlyShowTopDivider(padding, padding, dimen(com.tencent.qbar.R.dimen.list_divider_height),
                    ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        }
    }

    class WifiItemView(context: Context): _QMUIConstraintLayout(context) {
        private val icon: WRStateListImageView
        private val nameTextView: AppCompatTextView
        private val msgTextView: AppCompatTextView
        private val lock: WRStateListImageView

        /**
         * calculateSignalLevel with 4 levels maps the signal value onto 0..3, the range that
         * getWifiDrawableRes expects.
         */
        private fun toSignalLevel(signalDb: Int) = WifiManager
                .calculateSignalLevel(signalDb, 4)

        /**
         * Runs on every bind of a possibly recycled row. The top margin, icon, message text and
         * visibility, and lock visibility are all set here so nothing carries over from the
         * previous device.
         */
        fun render(wifi: WifiDevice) {
            nameTextView.text = wifi.name
            (nameTextView.layoutParams as ConstraintLayout.LayoutParams).topMargin = dip(7)
            // Example: a connected network at level 2 gets the selected strong icon. The same
            // network when disconnected gets the plain strong icon inside a state list.
            val iconRes = getWifiDrawableRes(wifi.isConnected, toSignalLevel(wifi.signalDB))
            if (wifi.isConnected) {
                // Connected rows get a single drawable with no pressed or disabled variant, and
                // they always show the security text.
                icon.setImageDrawable(AppCompatResources.getDrawable(context, iconRes))
                msgTextView.text = wifi.securityString
                msgTextView?.visibility = View.VISIBLE
            } else {
                val normal = Drawables.getDrawable(icon.context, iconRes)!!
                val pressed = Drawables.getDrawable(icon.context, iconRes, android.R.color.white)
                // Half-transparent copy for the disabled state
                val disabled = Drawables.getDrawable(icon.context, iconRes)!!.mutate().apply {
                    // 255 * 0.5 is 127.5, which roundToInt rounds up to 128. mutate() keeps this
                    // alpha on this drawable instance.
                    alpha = (255 * 0.5).roundToInt()
                }
                icon.setImageDrawable(StateListDrawable().apply {
                    // Disabled comes first, then pressed, then the catch-all empty set, because
                    // the first matching entry wins.
                    addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                    addState(intArrayOf(android.R.attr.state_pressed), pressed)
                    addState(intArrayOf(), normal)
                })
                // A disconnected network without a wifiConfiguration shows only its name. The top
                // margin drops to 0 so the single line is not pushed down by the 7dp offset.
                if (wifi.wifiConfiguration == null) {
                    msgTextView?.visibility = View.GONE
                    (nameTextView.layoutParams as ConstraintLayout.LayoutParams).topMargin = 0
                } else {
                    msgTextView.text = wifi.securityString
                    msgTextView?.visibility = View.VISIBLE
                }
            }
            // The lock icon depends on securityMode alone: any non-blank mode shows it.
            if (wifi.securityMode.isNotBlank()) {
                lock?.visibility = View.VISIBLE
            } else {
                lock?.visibility = View.GONE
            }
        }

        @DrawableRes
        private fun getWifiDrawableRes(isConnected: Boolean, @IntRange(from = 0, to = 3) signalLevel: Int): Int {
            // Any level above 2 falls into the full-signal icons. That includes 3, the highest
            // value toSignalLevel produces.
            return when (signalLevel) {
                0 -> {
                    if (isConnected) R.drawable.ic_icon_preference_wifi_selected_none
                    else R.drawable.ic_icon_preference_wifi_none
                }
                1 -> {
                    if (isConnected) R.drawable.ic_icon_preference_wifi_selected_weak
                    else R.drawable.ic_icon_preference_wifi_weak
                }
                2 -> {
                    if (isConnected) R.drawable.ic_icon_preference_wifi_selected_strong
                    else R.drawable.ic_icon_preference_wifi_strong
                }
                else -> {
                    if (isConnected) R.drawable.ic_icon_preference_wifi_selected_full
                    else R.drawable.ic_icon_preference_wifi_full
                }

            }
        }

        init {
            setPadding(dip(20), 0, dip(28), 0)
            background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)

            icon = WRStateListImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                id = QMUIViewHelper.generateViewId()
            }.also {
                AnkoInternals.addView(this, it)
                it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    leftToLeft = constraintParentId
                    alignParentVer()
                    topMargin = dip(12)
                    bottomMargin = dip(12)
                }
            }

            // Both ids are generated before either text view exists. This lets the name view be
            // constrained to the message view before that view is added.
            val nameTextViewId = QMUIViewHelper.generateViewId()
            val msgTextViewId = QMUIViewHelper.generateViewId()
            nameTextView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                id = nameTextViewId
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(17f)
                }
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                typeface = Typeface.DEFAULT_BOLD
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.also {
                AnkoInternals.addView(this, it)
                it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    leftToRight = icon.id
                    leftMargin = dip(16)
                    topToTop = constraintParentId
                    topMargin = dip(7)
                    bottomToTop = msgTextViewId
                    // Name and message form a packed vertical chain between the parent's top and
                    // bottom, which keeps the two lines together. The 7dp top margin here is the
                    // value that render restores.
                    verticalChainStyle = ConstraintSet.CHAIN_PACKED
                }
            }

            msgTextView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                id = msgTextViewId
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(13f)
                }
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                typeface = Typeface.DEFAULT_BOLD
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.also {
                AnkoInternals.addView(this, it)
                it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    leftToRight = icon.id
                    leftMargin = dip(16)
                    // This is the other half of the chain. Its 12dp bottom margin matches the
                    // icon's vertical margins.
                    topToBottom = nameTextViewId
                    topMargin = dip(4)
                    bottomToBottom = constraintParentId
                    bottomMargin = dip(12)
                    verticalChainStyle = ConstraintSet.CHAIN_PACKED
                }
            }

            lock = WRStateListImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                id = QMUIViewHelper.generateViewId()
                val normal = Drawables.getDrawable(this.context, R.drawable.icon_preference_wifi_password)!!
                val pressed = Drawables.getDrawable(this.context, R.drawable.icon_preference_wifi_password, android.R.color.white)
                // Half-transparent copy for the disabled state
                val disabled = Drawables.getDrawable(this.context, R.drawable.icon_preference_wifi_password)!!.mutate().apply {
                    alpha = (255 * 0.5).roundToInt()
                }
                setImageDrawable(StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                    addState(intArrayOf(android.R.attr.state_pressed), pressed)
                    addState(intArrayOf(), normal)
                })
                // The lock stays hidden until render finds a non-blank securityMode.
                visibility = View.GONE
            }.also {
                AnkoInternals.addView(this, it)
                it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    rightToRight = constraintParentId
                    alignParentVer()
                }
            }
        }
    }
}
