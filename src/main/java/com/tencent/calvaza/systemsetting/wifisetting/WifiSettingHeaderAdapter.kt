/*
 * Builds the header rows of a Wi-Fi settings list: a switch row that is always shown, and a
 * manual-add row that appears only while isNetWorkConnect is true. A tap on the switch first shows
 * the opposite icon, then disables the switch, records the state it was tapped in, and calls
 * switchClick. A later bind whose isNetWorkConnect differs from that recorded state turns the
 * switch back on after 500 ms. Callers must set isNetWorkConnect and notify the adapter so the
 * icon, the row count and the re-enabling update together.
 */
package com.tencent.calvaza.systemsetting.wifisetting

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.alignViewVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.systemsettingitem.SettingOneLineItemView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class WifiSettingHeaderAdapter(val context: Context) : RecyclerView.Adapter<VH>() {
    companion object {
        private const val ItemTypeSwitch = 0
        private const val ItemTypeAdd = 1
    }

    var isNetWorkConnect = false

    /**
     * Connection state at the moment of the last switch tap; null means no tap is waiting for a
     * state change.
     */
    private var switchClickStatus: Boolean? = null

    var switchClick: () -> Unit = {}
    var addClick: () -> Unit = {}

    override fun getItemCount(): Int {
        // When disconnected only position 0, the switch row, exists, so the add row is hidden.
        return if (isNetWorkConnect) 2 else 1
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the position itself, so this relies on ItemTypeSwitch being 0 and
        // ItemTypeAdd being 1.
        return position
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val itemView = holder.itemView

        if (itemView is ItemView) {
            if (isNetWorkConnect) {
                itemView.switch.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(itemView.switch.context, R.drawable.icon_general_switch_on))
            } else {
                itemView.switch.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(itemView.switch.context, R.drawable.icon_general_switch_off))
            }

            // Re-enables only after the state really changed: a tap while disconnected stores
            // false, and a later bind with true sees true != false, clears the record and enables
            // the switch. A bind with the same state leaves the switch disabled.
            if (switchClickStatus != isNetWorkConnect && switchClickStatus != null) {
                // 每次数据变化 都开启switch点击的可能性
                switchClickStatus = null
                itemView.switch.postDelayed({
                    itemView.switch.isEnabled = true
                }, 500)
            }

            // The listener is set again on every bind, so it always reads the current
            // isNetWorkConnect.
            itemView.switch.onClick {
                if (!isNetWorkConnect) {
                    // Shows the target state right away, before the connection actually changes.
                    itemView.switch.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(itemView.switch.context, R.drawable.icon_general_switch_on))
                } else {
                    itemView.switch.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(itemView.switch.context, R.drawable.icon_general_switch_off))
                }
                switchClickStatus = isNetWorkConnect
                // Blocks repeated taps until a bind with a changed state re-enables the switch.
                it.isEnabled = false
                switchClick.invoke()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when (viewType) {
            ItemTypeSwitch -> {
                VH(ItemView(context))
            }
            ItemTypeAdd -> {
                VH(SettingOneLineItemView(context).apply {
                    titleView.text = "手动添加网络"
                    setPadding(dip(20), dip(15), dip(20), dip(18))
                    hideBottomDivider()
                    onClick {
                        addClick.invoke()
                    }
                })
            }
            else -> {
                // With at most two items, positions other than 0 and 1 cannot be requested.
                throw RuntimeException("Not Support Item Type")
            }

        }
    }

    /**
     * A row with a bold title at the left and the switch image at the right, vertically aligned
     * with the title.
     */
    class ItemView(context: Context) : _QMUIConstraintLayout(context) {
        val switch: ImageView
        init {
            setPadding(dip(20), dip(17), dip(20), dip(17))
            val title = ankoView(::WRTextView, 0) {
                id = QMUIViewHelper.generateViewId()
                textColor = ContextCompat.getColor(context, R.color.black)
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(17f)
                }
                typeface = Typeface.DEFAULT_BOLD
                text = "开启无线局域网"
            }
            title.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = constraintParentId
            }
            switch = imageView().apply {
                layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    alignViewVer(title.id)
                    rightToRight = constraintParentId
                }
            }
        }
    }
}
