/*
 * Builds the RecyclerView rows for a Wi-Fi setup list: a title header, one row per WifiDevice, and
 * a footer for adding a network by hand. While wifiList is empty, a loading row takes the place of
 * the network rows. The adapter maps each position to one of four view types, builds those views
 * in code with ConstraintLayout, and binds WifiItemView rows by moving the position back by one to
 * skip the header. The three click lambdas are read when a click happens, so the caller can
 * replace them at any time. WifiItemView.render picks the signal and lock icons and toggles the
 * security text for each device.
 */
package com.tencent.calvaza.login.fragment

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.sfbd.wifi.WifiDevice
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.login.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.systemsettingitem.SettingOneLineItemView
import kotlin.math.roundToInt
import org.jetbrains.anko.dimen
import org.jetbrains.anko.topMargin

class GuideWifiListAdapter(val context: Context) : RecyclerView.Adapter<VH>() {
    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; each needs
     * a matching branch there, or creating the row throws.
     */
    companion object {
        private const val ItemTypeHeader = 0
        private const val ItemTypeFooter = 1
        private const val ItemTypeWifi = 2
        private const val ItemTypeLoad = 3
    }

    /**
     * Assigning a new list does not notify RecyclerView by itself, so the caller must trigger a
     * refresh after changing it.
     */
    var wifiList: List<WifiDevice> = mutableListOf()
    var onTitleItemClick = {  }
    var onWifiItemClick: (WifiDevice) -> Unit = {}
    var addClick = {  }

    // Header and footer always present; an empty list shows a single loading row
    override fun getItemCount(): Int {
        // For example, an empty list gives header, loading row and footer, so 3 rows; five
        // networks give 5 + 2 = 7 rows.
        return if (wifiList.isEmpty()) 3 else wifiList.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        // Branches are tried in order, so position 0 is always the header. With an empty list,
        // itemCount is 3 and position 1 equals itemCount - 2, so it becomes the loading row. With
        // networks, that position is simply the last Wi-Fi row.
        return when(position){
            0 -> ItemTypeHeader
            itemCount - 2 -> if(wifiList.isEmpty()) ItemTypeLoad else ItemTypeWifi
            itemCount - 1 -> ItemTypeFooter
            else -> ItemTypeWifi
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when(viewType){
            // The header stacks title, description, divider and an 11dp spacer in a vertical
            // chain. Each view points to the next one's id, so all four ids are generated before
            // any view is added.
            ItemTypeHeader -> VH(_QMUIConstraintLayout(context).apply {
                setPadding(dip(20), 0, dip(20), 0)
                val titleID = QMUIViewHelper.generateViewId()
                val descID = QMUIViewHelper.generateViewId()
                val lineID = QMUIViewHelper.generateViewId()
                val spaceID = QMUIViewHelper.generateViewId()
                addView(WRTextView(context).apply {
                    id = titleID
                    FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(24f) }
                    text  = "欢迎使用微信读书"
                    setTypeface(Typeface.DEFAULT_BOLD)
                    // The lambda reads onTitleItemClick when clicked, not when built, so a handler
                    // assigned after the header exists still runs.
                    onClick { onTitleItemClick() }
                },ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topToTop = constraintParentId
                    // The title's bottom links to the description, and the description's top links
                    // back to the title; both links are needed to form the chain.
                    bottomToTop = descID
                    topMargin = dip(18)
                    bottomMargin = dip(8)
                })
                addView(WRTextView(context).apply {
                    id = descID
                    FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(16f) }
                    text = "请连接网络激活设备"
                    setTypeface(Typeface.DEFAULT_BOLD)
                },ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topToBottom = titleID
                    bottomToTop = lineID
                    bottomMargin = dip(20)
                })
                addView(
                    View(context).apply {
                        id = lineID
                        setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.list_divider
                            )
                        )
                    },
                    ConstraintLayout.LayoutParams(
                        matchParent,
                        context.dimen(R.dimen.list_divider_height)
                    ).apply {
                        topToBottom = descID
                        bottomToTop = spaceID
                    }
                )
                addView(
                    Space(context).apply {
                        id = spaceID
                    },
                    ConstraintLayout.LayoutParams(
                        matchParent,
                        dip(11)
                    ).apply {
                        topToBottom = lineID
                        // The spacer closes the chain at the parent's bottom, so the header's
                        // height is the sum of the chained views plus their margins.
                        bottomToBottom = constraintParentId
                    }
                )
            })
            ItemTypeFooter -> VH(SettingOneLineItemView(context).apply {
                setPadding(dip(20), dip(16), dip(20), dip(15))
                titleView.text = "手动添加网络"
                hideBottomDivider()
                // The footer is a plain settings row with its bottom divider hidden; taps call
                // addClick, which is read at click time.
                onClick { addClick() }
            })
            ItemTypeWifi -> VH(WifiItemView(context))
            ItemTypeLoad -> VH(_QMUIConstraintLayout(context).apply {
                addView(WRTextView(context).apply {
                    FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(14f) }
                    text = "正在加载无线局域网列表…"
                },ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply { alignParent4() })
                // The loading row has a fixed 64dp height, and its text is pinned to all four
                // parent sides so it sits centered.
                layoutParams = ConstraintLayout.LayoutParams(matchParent, dip(64))
            })
            else -> throw RuntimeException("Not Support Item Type")
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val itemView = holder.itemView
        if (itemView is WifiItemView) {
            // Position 1 maps to index 0 because the header takes position 0. getOrNull returns
            // null for the footer, the loading row or a stale position, so nothing is bound in
            // those cases.
            wifiList.getOrNull(position - 1)?.let { wifi ->
                itemView.render(wifi)
                // The listener is set again on every bind, so a recycled row always reports the
                // device it currently shows.
                itemView.onClick { onWifiItemClick(wifi) }
            }
        }
    }
    
    /**
     * Holds one network row: the signal icon on the left, the name and security lines chained to
     * its right, and the lock icon on the right edge.
     */
    class WifiItemView(context: Context) : _QMUIConstraintLayout(context) {

        private val icon: WRStateListImageView
        private val nameTextView: AppCompatTextView
        private val msgTextView: AppCompatTextView
        private val lock: WRStateListImageView

        init {
            setPadding(dip(20), 0, dip(28), 0)
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
            // The icon is created and added first because both text views constrain their left
            // edge to icon.id.
            icon = WRStateListImageView(context).apply {
                id = QMUIViewHelper.generateViewId()
            }.apply {
                addView(this, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToLeft = constraintParentId
                    alignParentVer()
                    topMargin = dip(12)
                    bottomMargin = dip(12)
                })
            }
            // Both ids are needed up front because the two text views chain to each other
            val nameID = QMUIViewHelper.generateViewId()
            val msgID = QMUIViewHelper.generateViewId()
            nameTextView = WRTextView(context).apply {
                id = nameID
                textSize = 17f
                setTextColor(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.eink_s_normal_text_color
                    )
                )
                setTypeface(Typeface.DEFAULT_BOLD)
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.apply {
                addView(this, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                    leftToRight = icon.id
                    leftMargin = dip(16)
                    topToTop = constraintParentId
                    topMargin = dip(7)
                    bottomToTop = msgID
                    // The packed chain style on the chain's first view keeps name and message
                    // together as one vertically centered block.
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                })
            }
            msgTextView = WRTextView(context).apply {
                id = msgID
                textSize = 13f
                setTextColor(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.eink_s_normal_text_color
                    )
                )
                setTypeface(Typeface.DEFAULT_BOLD)
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.apply {
                addView(this, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftToRight = icon.id
                    leftMargin = dip(16)
                    topToBottom = nameTextView.id
                    topMargin = dip(4)
                    bottomToBottom = constraintParentId
                    // This bottom margin mirrors the icon's 12dp margins, so the row height
                    // follows whichever is taller, the icon or the two text lines.
                    bottomMargin = dip(12)
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                })
            }
            lock = WRStateListImageView(context).apply {
                id = QMUIViewHelper.generateViewId()
            }.apply {
                addView(this, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightToRight = constraintParentId
                    alignParentVer()
                })
            }
        }

        fun render(wifi: WifiDevice) {
            nameTextView.text = wifi.name
            (nameTextView.layoutParams as ConstraintLayout.LayoutParams).topMargin = dip(7)
            // calculateSignalLevel with 4 levels scales the device's signal reading into 0..3,
            // which getWifiDrawableRes maps to an icon. For example, level 2 on a connected device
            // gives the selected strong icon.
            val levelRes = getWifiDrawableRes(wifi.isConnected, WifiManager.calculateSignalLevel(wifi.signalDB, 4))
            if (wifi.isConnected) {
                // A connected network shows a single drawable with no pressed or disabled
                // variants.
                icon.setImageDrawable(AppCompatResources.getDrawable(context, levelRes))
                if(wifi.securityString.isNotBlank()) {
                    msgTextView.text = wifi.securityString
                    msgTextView?.visibility = View.VISIBLE
                    // When the security line is shown, the name keeps a 7dp top offset. When the
                    // line is hidden, the offset drops to 0.
                    nameTextView.topMargin = dip(7)
                }
                else {
                    msgTextView?.visibility = View.GONE
                    nameTextView.topMargin = 0
                }
            }
            else {
                icon.apply {
                    // Builds three variants of the same icon: normal, a white-tinted pressed one,
                    // and a half-transparent disabled one.
                    val normalDrawable = Drawables.getDrawable(context, levelRes)!!
                    val pressDrawable = Drawables.getDrawable(context, levelRes, android.R.color.white)
                    // mutate gives this drawable its own state before the alpha change, so the
                    // normal drawable loaded from the same resource keeps full opacity. The alpha
                    // is (0.5 * 255).roundToInt(), which is 127.5 rounded to 128.
                    val disableDrawable = (Drawables.getDrawable(context, levelRes)!!.mutate()).also {
                        it.alpha = ((1.0 / 2) * 255).roundToInt()
                    }
                    // A StateListDrawable uses the first entry whose states match, so the
                    // catch-all empty state set must come last. Otherwise it would hide the
                    // disabled and pressed entries.
                    setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                        addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                        addState(intArrayOf(), normalDrawable)
                    })
                }
                if(wifi.securityString.isNotBlank()) {
                    msgTextView.text = wifi.securityString
                    msgTextView?.visibility = View.VISIBLE
                    nameTextView.topMargin = dip(7)
                }
                else {
                    msgTextView?.visibility = View.GONE
                    nameTextView.topMargin = 0
                }

            }
            // The lock image is only set when securityMode is non-blank. It uses the same normal,
            // pressed and half-alpha disabled pattern as the signal icon.
            if (wifi.securityMode.isNotBlank()) lock.apply {
                val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_preference_wifi_password)!!
                val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_preference_wifi_password, android.R.color.white)
                val disableDrawable = (Drawables.getDrawable(context, R.drawable.icon_preference_wifi_password)!!.mutate()).also {
                    it.alpha = ((1.0 / 2) * 255).roundToInt()
                }
                setImageDrawable(StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                    addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                    addState(intArrayOf(), normalDrawable)
                })
            }
        }

        @DrawableRes
        private fun getWifiDrawableRes(isConnected: Boolean, @IntRange(from = 0, to = 3) signalLevel: Int): Int{
            return when(signalLevel) {
                0 -> if(isConnected) R.drawable.ic_icon_preference_wifi_selected_none else R.drawable.ic_icon_preference_wifi_none
                1 -> if(isConnected) R.drawable.ic_icon_preference_wifi_selected_weak else R.drawable.ic_icon_preference_wifi_weak
                2 -> if(isConnected) R.drawable.ic_icon_preference_wifi_selected_strong else R.drawable.ic_icon_preference_wifi_strong
                else -> if(isConnected) R.drawable.ic_icon_preference_wifi_selected_full else R.drawable.ic_icon_preference_wifi_full
            }
        }
    }
}
