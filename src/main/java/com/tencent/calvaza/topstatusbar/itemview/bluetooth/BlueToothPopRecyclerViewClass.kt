/*
 * Builds the device list as a RecyclerView whose private adapter holds a mutable device list and a
 * title string. add and render change that list and notify the adapter, getItemCount adds the
 * title row only when the list is non-empty, and getItemViewType picks the title layout for
 * position 0 and a device row for every other. Each device row is an ItemView that, on every bind,
 * asks the shared bluetooth helper for the device's type and connection state to choose its icon
 * and drawable states. A row's click goes to the same helper and then to the top-status mask
 * watchers.
 */
package com.tencent.calvaza.topstatusbar.itemview.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.alignViewVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.bluetooth.BluetoothDeviceType
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.maskview.TopStatusMaskClickWatcher
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.recyclerview.VH
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.singleLine
import kotlin.math.roundToInt

/**
 * One list of the status bar's bluetooth popup (the paired devices or the ones nearby): a title
 * row, then one row per device, as the wifi popup's list does for networks. The list does not
 * scroll, so the popup grows with it; with no device it shows nothing, not even the title.
 * Tapping a row connects a paired device or starts pairing with any other, then closes the popup.
 */
class BlueToothPopRecyclerView(context: Context) : WRRecyclerView(context) {

    /**
     * Row 0 is the title. Device i is shown at row i + 1.
     */
    private val myAdapter: Adapter by lazy {
        // Built on first access, which is the adapter assignment in init, so add and render always
        // find it.
        Adapter()
    }

    init {
        layoutManager = object : LinearLayoutManager(context) {
            init {
                orientation = RecyclerView.VERTICAL
            }

            // Rows whose views come without layout params span the list's width and wrap their
            // height.
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(matchParent, wrapContent)
            }

            override fun canScrollHorizontally(): Boolean {
                return false
            }

            // With neither direction scrollable, a drag on the popup does not move the rows.
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        adapter = myAdapter
    }

    /**
     * Appends one device. The first device also brings the title row, so the whole list is
     * refreshed then.
     */
    fun add(device: BluetoothDevice) {
        myAdapter.devices.add(device)
        // dataSize is already the new count n, and with the title at row 0 the new device sits at
        // row n: a second device goes in at row 2. For the first one the item count jumps from 0
        // to 2, which one insert cannot describe.
        if (dataSize > 1) {
            myAdapter.notifyItemInserted(dataSize)
        } else {
            myAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Counts devices only; the adapter's item count is one more whenever this is above zero.
     */
    val dataSize: Int
        get() = myAdapter.devices.size

    /**
     * False when there is no device: the title is never shown on its own.
     */
    val needShow: Boolean
        get() = myAdapter.itemCount > 0

    /**
     * The adapter keeps its own copy, so a later add() leaves the caller's list alone.
     */
    fun render(devices: List<BluetoothDevice>) {
        myAdapter.devices = devices.toMutableList()
        // A full refresh also covers the title row appearing or vanishing when the list turns
        // non-empty or empty.
        myAdapter.notifyDataSetChanged()
    }

    /**
     * Only stored: title rows built afterwards show it.
     */
    fun setTitle(title: String) {
        myAdapter.title = title
    }

    private class Adapter : RecyclerView.Adapter<VH>() {
        /**
         * Replaced by render and appended to by add; whether it is empty decides if any row exists
         * at all.
         */
        var devices: MutableList<BluetoothDevice> = mutableListOf()
        var title: String = ""

        override fun getItemCount(): Int {
            // Three devices give four rows; an empty list gives none.
            return if (devices.isEmpty()) 0 else devices.size + 1
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val itemView = holder.itemView
            if (itemView is ItemView) {
                // Only device rows pass the ItemView check, so position 0 never gets here; a
                // position with no device behind it hides the row rather than throwing.
                val device = devices.getOrNull(position - 1)
                if (device != null) {
                    itemView.render(device)
                    // Set on every bind, so a recycled row acts on the device it shows now.
                    itemView.onClick {
                        if (device.bondState == BluetoothDevice.BOND_BONDED) {
                            SFB.bluetoothHelper.connect(device)
                        } else {
                            SFB.bluetoothHelper.createBond(device)
                        }
                        // The mask click watchers hear of it once the helper call has returned.
                        Watchers.of(TopStatusMaskClickWatcher::class.java).onClick()
                    }
                    itemView.visibility = View.VISIBLE
                } else {
                    itemView.visibility = View.GONE
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val ctx = parent.context
            val itemView: View
            if (viewType == TITLE_TYPE) {
                itemView = _QMUIConstraintLayout(ctx).apply {
                    // 24dp on each side, 7dp under the title, no top padding.
                    setPadding(dip(24), 0, dip(24), dip(7))
                    val titleView = ankoView(::WRTextView, 0) {
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(13f)
                        }
                        setTextColor(ContextCompat.getColor(ctx, com.tencent.qbar.R.color.black))
                        typeface = Typeface.DEFAULT_BOLD
                        text = title
                    }
                    titleView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        leftToLeft = constraintParentId
                    }
                }
            } else {
                itemView = ItemView(ctx)
            }
            return VH(itemView)
        }

        override fun getItemViewType(position: Int): Int {
            // Only position 0 is the title; every later position is a device row, matching
            // devices[position - 1] in bind.
            return if (position == 0) TITLE_TYPE else ITEM_TYPE
        }

        private class ItemView(context: Context) : _QMUIConstraintLayout(context) {
            private val icon: WRStateListImageView
            private val textView: AppCompatTextView

            init {
                setPadding(dip(22), dip(10), dip(24), dip(10))
                setBackground(ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable))
                icon = ankoView(::WRStateListImageView, 0) {
                    // The text view's constraints refer to the icon by id, so it needs a generated
                    // one.
                    id = QMUIViewHelper.generateViewId()
                }
                icon.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftToLeft = constraintParentId
                    alignParentVer()
                }
                textView = ankoView(::WRTextView, 0) {
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(15f)
                    }
                    setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                    typeface = Typeface.DEFAULT_BOLD
                    singleLine = true
                    ellipsize = TextUtils.TruncateAt.END
                }
                textView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftToRight = icon.id
                    leftMargin = dip(10)
                    rightToRight = constraintParentId
                    // Bias 0 keeps a short name against the icon; constrainedWidth lets a long one
                    // stop at the right edge and end with an ellipsis instead of running past the
                    // padding.
                    horizontalBias = 0f
                    constrainedWidth = true
                    alignViewVer(icon.id)
                }
            }

            @SuppressLint("MissingPermission")
            fun render(device: BluetoothDevice) {
                // Connection state and type are read again on every bind, so a rebind after
                // connecting swaps in the selected icon.
                val connected = SFB.bluetoothHelper.isConnected(device)
                val icRes = deviceDrawableRes(SFB.bluetoothHelper.getDeviceType(device), connected)
                // A connected device shows its selected icon as is; any other gets normal,
                // pressed (white) and half-transparent disabled states.
                if (connected) {
                    icon.setImageDrawable(Drawables.getDrawable(icon.context, icRes))
                } else {
                    val normal = Drawables.getDrawable(icon.context, icRes)!!
                    val pressed = Drawables.getDrawable(icon.context, icRes, android.R.color.white)
                    // mutate() gives this copy its own state, so the alpha applies to it alone and
                    // not to the normal drawable from the same resource; 255 * 0.5 = 127.5 rounds
                    // to 128.
                    val disabled = Drawables.getDrawable(icon.context, icRes)!!.mutate().apply {
                        alpha = (255 * 0.5).roundToInt()
                    }
                    icon.setImageDrawable(StateListDrawable().apply {
                        // A StateListDrawable takes the first state set that matches, so disabled
                        // is checked before pressed, and the empty set, which matches any state,
                        // must come last.
                        addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                        addState(intArrayOf(android.R.attr.state_pressed), pressed)
                        addState(intArrayOf(), normal)
                    })
                }
                // The name can be null for a device whose name is not known; its hardware address
                // is shown then.
                textView.text = device.name ?: device.address
            }

            /**
             * Headsets, phones and keyboards have their own icon; every other type the general
             * bluetooth one. Connected devices use the selected variant.
             */
            @DrawableRes
            private fun deviceDrawableRes(type: BluetoothDeviceType, connected: Boolean): Int {
                return when (type) {
                    BluetoothDeviceType.PROFILE_HEADSET ->
                        if (connected) R.drawable.icon_preference_bluetooth_headphone_selected else R.drawable.icon_preference_bluetooth_headphone
                    BluetoothDeviceType.PHONE ->
                        if (connected) R.drawable.icon_preference_bluetooth_phone_selected else R.drawable.icon_preference_bluetooth_phone
                    // Keyboards with and without a pointing device share one icon.
                    BluetoothDeviceType.PERIPHERAL_KEYBOARD, BluetoothDeviceType.PERIPHERAL_KEYBOARD_POINTING ->
                        if (connected) R.drawable.icon_preference_bluetooth_keyboard_selected else R.drawable.icon_preference_bluetooth_keyboard
                    else ->
                        if (connected) R.drawable.icon_preference_bluetooth_selected else R.drawable.icon_preference_bluetooth
                }
            }
        }

        companion object {
            private const val TITLE_TYPE = 0
            private const val ITEM_TYPE = 1
        }
    }
}
