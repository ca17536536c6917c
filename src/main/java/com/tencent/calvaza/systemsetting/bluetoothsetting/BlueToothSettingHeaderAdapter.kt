/*
 * Builds the header of a Bluetooth settings list: row 0 is always a switch row, and row 1, the
 * device name, is added only while isBlueToothConnect is true. onCreateViewHolder picks a row
 * class from the view type, and onBindViewHolder refreshes it from the adapter's state. A tap on
 * the switch disables it and calls switchClick. The next bind that sees isBlueToothConnect differ
 * from its value at the tap re-enables the switch.
 */
package com.tencent.calvaza.systemsetting.bluetoothsetting

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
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
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.systemsettingitem.SettingOneLineItemView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class BlueToothSettingHeaderAdapter(val context: Context): RecyclerView.Adapter<VH>() {

    companion object {
        /**
         * The view type is the row position (see getItemViewType), so these constants must match
         * positions 0 and 1.
         */
        private const val ItemTypeSwitch = 0
        private const val ItemTypeName = 1
    }

    var isBlueToothConnect = false

    /**
     * Holds isBlueToothConnect as it was at the last switch tap; null means no tap is waiting for
     * a state change.
     */
    private var switchClickStatus: Boolean? = null

    var switchClick: () -> Unit = {}
    var nameClick: () -> Unit = {}

    /**
     * The property switchClick already generates a JVM setter named setSwitchClick taking the same
     * function type, so this method needs a different JVM name to avoid a signature clash.
     */
    @JvmName("setSwitchClickListener")
    fun setSwitchClick(click: () -> Unit) {
        switchClick = click
    }

    @JvmName("setNameClickListener")
    fun setNameClick(click: () -> Unit) {
        nameClick = click
    }

    /**
     * The name row is dropped when disconnected, so a caller must notify the adapter after
     * changing isBlueToothConnect for the count and the switch image to update.
     */
    override fun getItemCount(): Int = if (isBlueToothConnect) 2 else 1

    override fun onBindViewHolder(holder: VH, position: Int) {
        val itemView = holder.itemView
        when (itemView) {
            is SwitchItemView -> {
                if (isBlueToothConnect) {
                    itemView.switch.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(itemView.switch.context,
                            R.drawable.icon_general_switch_on))
                } else {
                    itemView.switch.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(itemView.switch.context,
                            R.drawable.icon_general_switch_off))
                }
                // Example: a tap while disconnected stores false and disables the switch; a later
                // bind with isBlueToothConnect true clears the status and re-enables the switch
                // 500 ms later. Until the state differs from the stored value, the switch stays
                // disabled.
                if (switchClickStatus != isBlueToothConnect && switchClickStatus != null) {
                    switchClickStatus = null
                    itemView.switch.postDelayed({ itemView.switch.isEnabled = true }, 500)
                }
                // The handler is set again on every bind, and it reads isBlueToothConnect only
                // when the tap happens.
                itemView.switch.onClick {
                    switchClickStatus = isBlueToothConnect
                    it.isEnabled = false
                    switchClick()
                }
            }
            is NameItemView -> {
                itemView.render()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when (viewType) {
            ItemTypeSwitch -> VH(SwitchItemView(context))
            ItemTypeName -> VH(NameItemView(context))
            else -> throw RuntimeException("Not Support Item Type")
        }
    }

    /**
     * Position 0 maps to ItemTypeSwitch and 1 to ItemTypeName; any other position would reach the
     * exception in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = position

    class SwitchItemView(context: Context) : _QMUIConstraintLayout(context) {
        val switch: ImageView

        init {
            setPadding(dip(20), dip(17), dip(20), dip(17))
            val titleView = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                textColor = ContextCompat.getColor(context, R.color.black)
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(17f)
                }
                typeface = Typeface.DEFAULT_BOLD
                text = "开启蓝牙"
            }.lparams(wrapContent, wrapContent) {
                leftToLeft = constraintParentId
            }
            // The switch image is left empty here and is set on each bind from isBlueToothConnect.
            switch = imageView {

            }.lparams(wrapContent, wrapContent) {
                alignViewVer(titleView.id)
                rightToRight = constraintParentId
            }
        }
    }

    /**
     * Kotlin runs the two init blocks and the nameView declaration in source order, so titleView
     * is set up before nameView aligns to it.
     */
    private class NameItemView(context: Context) : SettingOneLineItemView(context) {
        init {
            setPadding(dip(20), dip(15), dip(20), dip(18))
            titleView.text = "设备名称"
        }

        private val nameView: AppCompatTextView

        init {
            nameView = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                isDuplicateParentStateEnabled = true
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(16f)
                }
            }.lparams(wrapContent, wrapContent) {
                alignViewVer(titleView.id)
                rightToRight = constraintParentId
                rightMargin = dip(16)
            } as WRTextView

            (nameView.layoutParams as ConstraintLayout.LayoutParams).rightMargin = 0

            rightIcon?.visibility = View.GONE
            hideBottomDivider()
        }

        fun render() {
            // Reads the name again on every bind, so a rebind is needed to show a changed device
            // name.
            nameView.text = SFB.bluetoothHelper.deviceName
        }
    }
}
