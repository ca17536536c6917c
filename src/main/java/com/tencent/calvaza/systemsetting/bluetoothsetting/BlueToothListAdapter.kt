/*
 * Shows Bluetooth devices as a settings list: a spacer row, a title row, then one row per device,
 * and optionally a trailing loading or empty-state row. The adapter turns three flags (scanning,
 * bound, closed) and the device list into the row count and the row type at each position. Device
 * rows are offset by two, so position p shows list element p - 2. The title row's refresh button
 * restarts discovery through the shared bluetooth helper. A device row picks its icon, status text
 * and click actions from that helper's connection state and the device's bond state.
 */
package com.tencent.calvaza.systemsetting.bluetoothsetting

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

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
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.bluetooth.BluetoothDeviceType
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.recyclerview.VH

import kotlin.math.roundToInt

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor

/**
 * Because the flags are plain fields, callers must call notifyDataSetChanged (or stopScan) after
 * changing them or the list, so the row count and row types are recomputed.
 */
class BlueToothListAdapter(val context: Context) : RecyclerView.Adapter<VH>() {

    /**
     * While true and not in bound mode, a loading row is added after the devices.
     */
    var isScanning: Boolean = false

    /**
     * Selects the paired-devices mode: the title has no refresh button, device rows show a pairing
     * status, and no loading or empty row is ever added.
     */
    var isBound: Boolean = false
    /**
     * When true, getItemCount returns 0 whatever the other flags and list hold.
     */
    var isClose: Boolean = false

    /**
     * Backs the device rows; list index i appears at adapter position i + 2.
     */
    var blueToothList = mutableListOf<BluetoothDevice>()

    /**
     * Handed to each device row when that row's view is created. A later assignment reaches only
     * rows created afterwards.
     */
    var blueToothInfoClick: (blueToothDevice: BluetoothDevice) -> Unit = {}

    /*
     * The same flags and click in the call forms the settings screen uses (setBound(true),
     * setScanning(..), close = .., setBlueToothInfoClick { }).
     */
    @JvmName("setBoundFlag")
    fun setBound(bound: Boolean) {
        isBound = bound
    }

    /**
     * Renamed on the JVM for the same reason: isScanning already produces setScanning(Boolean).
     */
    @JvmName("setScanningFlag")
    fun setScanning(scanning: Boolean) {
        isScanning = scanning
    }

    /**
     * Both this property and isClose would produce a JVM setter named setClose, so this setter is
     * renamed.
     */
    var close: Boolean
        get() = isClose
        @JvmName("closeAssign") set(value) {
            isClose = value
        }

    /**
     * Renamed because the blueToothInfoClick property already produces a setter with this JVM
     * signature.
     */
    @JvmName("setBlueToothInfoClickListener")
    fun setBlueToothInfoClick(click: (blueToothDevice: BluetoothDevice) -> Unit) {
        blueToothInfoClick = click
    }

    /**
     * Row view types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        private const val ItemTypeSpace = 0
        private const val ItemTypeTitle = 1
        private const val ItemTypeBluetooth = 2
        private const val ItemTypeLoad = 3
        private const val ItemTypeEmpty = 4
    }

    /**
     * Example: 2 devices while scanning and not bound gives 2 + 3 = 5 (spacer, title, 2 devices,
     * loading row). With those 2 devices when bound or not scanning it gives 4. With an empty
     * list, bound mode gives 0 and the whole section disappears. Otherwise it gives 3: spacer,
     * title and one loading-or-empty row.
     */
    override fun getItemCount(): Int {
        return if (isClose){
            0
        }else if (blueToothList.isNotEmpty()) {
            if (isScanning && !isBound) {
                blueToothList.size + 3
            } else {
                blueToothList.size + 2
            }
        } else {
            if (isBound) {
                0
            } else {
                3
            }
        }
    }

    /**
     * The last position becomes the loading row while scanning, or the empty row when idle with no
     * devices; every other position from 2 on is a device row. Example: count 5 while scanning
     * gives type 3 (loading) at position 4 and device rows at 2 and 3. In bound mode every
     * position from 2 on is a device row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ItemTypeSpace
            1 -> ItemTypeTitle
            else -> if (isScanning && !isBound && position == itemCount - 1) {
                ItemTypeLoad
            } else if (!isScanning && !isBound && position == itemCount - 1 && blueToothList.isEmpty()) {
                ItemTypeEmpty
            } else {
                ItemTypeBluetooth
            }
        }
    }

    /**
     * The full refresh recomputes the count, which drops the trailing loading row and may bring in
     * the empty row.
     */
    fun stopScan() {
        isScanning = false
        notifyDataSetChanged()
    }


    /**
     * Only device rows carry per-position data; the spacer, title, loading and empty rows are
     * fully built in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = holder.itemView
        if (item is BlueToothItemView) {
            val bluetoothDevice =
                blueToothList.getOrNull(position - 2) ?: return
            item.render(bluetoothDevice, isBound)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when (viewType) {
            // The 12dp blank row at position 0.
            ItemTypeSpace -> {
                Space(context).also {
                    it.minimumHeight = it.dip(12)
                }
            }
            ItemTypeTitle -> {
                // The title text and refresh visibility are fixed when the view is created, using
                // the isBound value at that moment.
                TitleItemView(context).apply {
                    if (isBound) {
                        // Bound-mode title (paired Bluetooth devices); the refresh icon is removed
                        // from the layout.
                        this.title.text = "已配对的蓝牙设备"
                        refresh.visibility = View.GONE
                    } else {
                        // Scan-mode title (nearby Bluetooth devices). The refresh click below
                        // restarts the scan.
                        this.title.text = "附近的蓝牙设备"
                        refresh.onClick {
                            // isScanning is set and the list emptied before the notify, so the
                            // refreshed list has count 3 with a loading row at position 2.
                            // Discovery is started only after that.
                            isScanning = true
                            SFB.bluetoothHelper.apply {
                                scanDevices.clear()
                                blueToothList.clear()
                                notifyDataSetChanged()
                                startDiscovery()
                                requestDiscovery()
                            }
                        }
                    }
                }
            }
            ItemTypeBluetooth -> {
                // The click callback is copied into the row here; render later wires it to that
                // row's clicks.
                BlueToothItemView(context).apply {
                    blueToothInfoClick = this@BlueToothListAdapter.blueToothInfoClick
                }
            }
            ItemTypeLoad -> {
                // Centered loading message ("loading Bluetooth device list") in a 64dp full-width
                // row. It is shown only as the last row while scanning.
                _QMUIConstraintLayout(context).apply {
                    ankoView({ WRTextView(it) }, 0) {
                        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(14f) }
                        text = "正在加载蓝牙设备列表…"
                    }.also { view ->
                        view.layoutParams = ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        ).also {
                            it.alignParent4()
                        }
                    }
                    layoutParams = ConstraintLayout.LayoutParams(matchParent, dip(64))
                }
            }
            ItemTypeEmpty -> {
                // Centered message ("no Bluetooth devices nearby"), used when not scanning, not
                // bound and the list is empty.
                _QMUIConstraintLayout(context).apply {
                    ankoView({ WRTextView(it) }, 0) {
                        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(14f) }
                        text = "附近暂无蓝牙设备"
                    }.also { view ->
                        view.layoutParams = ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        ).also {
                            it.alignParent4()
                        }
                    }
                    layoutParams = ConstraintLayout.LayoutParams(matchParent, dip(64))
                }
            }
            else -> {
                // getItemViewType returns only the five companion constants, so this branch is
                // reached only if a new type is added without a matching case.
                throw RuntimeException("Not Support Item Type")
            }
        }.let {
            VH(it)
        }
    }

    /**
     * Header row with a bold title on the left and a refresh icon on the right, each vertically
     * centered, with a divider along the top.
     */
    class TitleItemView(context: Context) : _QMUIConstraintLayout(context) {

        val title: TextView

        val refresh: ImageView

        init {
            // The 20dp side padding also insets the top divider by the same amount on both sides,
            // so the divider lines up with the title.
            val m20 = dip(20)
            setPadding(m20, 0, m20, 0)

            title = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(16f) }
                typeface = Typeface.DEFAULT_BOLD
            }.also { view ->
                view.layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    // The 22dp top and 9dp bottom margins, together with the refresh icon's own
                    // margins, set the header height.
                    it.topMargin = dip(22)
                    it.bottomMargin = dip(9)
                    it.alignParentVer()
                    it.leftToLeft = constraintParentId
                }
            }

            refresh = ankoView({ WRStateListImageView(it) }, 0) {
                setRadius(dip(14))

                val d1 = Drawables.getDrawable(context, R.drawable.icon_lecture_switch)!!
                val d2 = Drawables.getDrawable(context, R.drawable.icon_lecture_switch_select)!!

                // States are matched in the order they were added, so the pressed drawable must be
                // added before the empty state set. The empty set matches every state.
                val stateListDrawable = StateListDrawable()

                stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), d2)
                stateListDrawable.addState(intArrayOf(), d1)

                setImageDrawable(stateListDrawable)
            }.also { view ->
                view.layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    it.topMargin = dip(16)
                    it.bottomMargin = dip(8)
                    it.alignParentVer()
                    it.rightToRight = constraintParentId
                }
            }

            // Draws only a top divider, at the list divider height and color.
            onlyShowTopDivider(m20, m20, dimen(com.tencent.qbar.R.dimen.list_divider_height),
                    ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        }
    }


    /**
     * One device row: a type icon on the left, and a name line above an optional status line to
     * the icon's right. It is rebuilt on each bind by render, so every visual and click handler
     * that depends on state is set again there.
     */
    class BlueToothItemView(context: Context) : _QMUIConstraintLayout(context) {

        /**
         * Assigned by the adapter when the row is created. It is called with the bound device on
         * the clicks that open device details.
         */
        var blueToothInfoClick: (blueToothDevice: BluetoothDevice) -> Unit = {}

        private val icon: WRStateListImageView

        private val nameTextView: AppCompatTextView
        private val msgTextView: AppCompatTextView


        init {
            // The 20dp left and 5dp right padding frame the icon and text.
            setPadding(dip(20), 0, dip(5), 0)
            background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)

            icon = ankoView({ WRStateListImageView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
            }.also { view ->
                view.layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    it.leftToLeft = constraintParentId
                    it.alignParentVer()
                    // The 12dp top and bottom margins keep the row at least the icon's height plus
                    // 24dp.
                    it.topMargin = dip(12)
                    it.bottomMargin = dip(12)
                }
            }

            // Both ids are generated before either text view exists, so the name view can point to
            // the status view's id before that view is added.
            val titleId = QMUIViewHelper.generateViewId()
            val contentId = QMUIViewHelper.generateViewId()

            // The name sits at the top of a packed vertical chain with the status line. Its bottom
            // is tied to the status line's top.
            nameTextView = ankoView({ WRTextView(it) }, 0) {
                id = titleId
                textSize = 17f
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                typeface = Typeface.DEFAULT_BOLD
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.also { view ->
                view.layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    it.leftToRight = icon.id
                    it.leftMargin = dip(16)
                    it.topToTop = constraintParentId
                    it.topMargin = dip(7)
                    it.bottomToTop = contentId
                    it.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
            }

            // The status line closes the chain, tied to the name's bottom and to the parent's
            // bottom. When it is GONE the name's top margin decides where the name sits.
            msgTextView = ankoView({ WRTextView(it) }, 0) {
                id = contentId
                textSize = 13f
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                typeface = Typeface.DEFAULT_BOLD
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.also { view ->
                view.layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    it.leftToRight = icon.id
                    it.leftMargin = dip(16)
                    it.topToBottom = titleId
                    it.topMargin = dip(4)
                    it.bottomToBottom = constraintParentId
                    it.bottomMargin = dip(12)
                    it.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
            }

        }

        @SuppressLint("MissingPermission")
        fun render(device: BluetoothDevice, isBound: Boolean) {
            // The alias is read by reflection; the address is shown when it can't be read.
            val deviceName =
                if (SFB.isOnyxThirdGeneration()) {
                    // On third-generation devices only getAlias is tried. Any failure, including a
                    // non-String result, becomes null.
                    kotlin.runCatching {
                        val removeBond = device.javaClass.getDeclaredMethod("getAlias")
                        removeBond.isAccessible = true
                        removeBond.invoke(device) as String?
                    }.getOrNull()
                } else {
                    // Elsewhere getAliasName is tried first and getAlias is the fallback. If both
                    // fail the name is null.
                    kotlin.runCatching {
                        val removeBond = device.javaClass.getDeclaredMethod("getAliasName")
                        removeBond.isAccessible = true
                        removeBond.invoke(device) as String?
                    }.recoverCatching {
                        val removeBond = device.javaClass.getDeclaredMethod("getAlias")
                        removeBond.isAccessible = true
                        removeBond.invoke(device) as String?
                    }.getOrNull()
                }
            // Example: when both reflective calls fail, the row shows the device's hardware
            // address.
            nameTextView.text = deviceName ?: device.address

            val nameTextLayoutParams =
                nameTextView.layoutParams as ConstraintLayout.LayoutParams
            // Reset on every bind because the unpaired, idle branch below sets it to 0. A recycled
            // row would otherwise keep that value.
            nameTextLayoutParams.topMargin = dip(7)


            // The connected branch needs both a live connection and a completed bond. It uses the
            // selected icon variants and the connected status text.
            if (SFB.bluetoothHelper.isConnected(device) && device.bondState == BluetoothDevice.BOND_BONDED) {
                // The device type picks the icon: headset, phone, keyboard (with or without
                // pointing) or a generic Bluetooth icon.
                val bluetoothType = SFB.bluetoothHelper.getDeviceType(device)

                if (bluetoothType == BluetoothDeviceType.PROFILE_HEADSET) {
                    val resId =
                        R.drawable.icon_preference_bluetooth_headphone_selected
                    val d = Drawables.getDrawable(icon.context, resId)!!
                    val dWhite = Drawables.getDrawable(icon.context, resId, android.R.color.white)
                    // mutate gives this copy its own state, so the half alpha (255 * 0.5 = 127.5,
                    // rounded to 128) does not dim the other drawables loaded from the same
                    // resource.
                    val dDisabled = Drawables.getDrawable(icon.context, resId)!!.mutate().apply {
                        alpha = (255 * 0.5).roundToInt()
                    }

                    icon.setImageDrawable(StateListDrawable().apply {
                        // Order matters: disabled is matched first, then pressed (white tint),
                        // then the empty set as the default for every other state.
                        addState(intArrayOf(-android.R.attr.state_enabled), dDisabled)
                        addState(intArrayOf(android.R.attr.state_pressed), dWhite)
                        addState(intArrayOf(), d)
                    })
                } else if (bluetoothType == BluetoothDeviceType.PHONE) {
                    val resId =
                        R.drawable.icon_preference_bluetooth_phone_selected
                    val d = Drawables.getDrawable(icon.context, resId)!!
                    val dWhite = Drawables.getDrawable(icon.context, resId, android.R.color.white)
                    val dDisabled = Drawables.getDrawable(icon.context, resId)!!.mutate().apply {
                        alpha = (255 * 0.5).roundToInt()
                    }

                    icon.setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), dDisabled)
                        addState(intArrayOf(android.R.attr.state_pressed), dWhite)
                        addState(intArrayOf(), d)
                    })
                } else if (bluetoothType == BluetoothDeviceType.PERIPHERAL_KEYBOARD
                    || bluetoothType == BluetoothDeviceType.PERIPHERAL_KEYBOARD_POINTING
                ) {
                    val resId =
                        R.drawable.icon_preference_bluetooth_keyboard_selected
                    val d = Drawables.getDrawable(icon.context, resId)!!
                    val dWhite = Drawables.getDrawable(icon.context, resId, android.R.color.white)
                    val dDisabled = Drawables.getDrawable(icon.context, resId)!!.mutate().apply {
                        alpha = (255 * 0.5).roundToInt()
                    }

                    icon.setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), dDisabled)
                        addState(intArrayOf(android.R.attr.state_pressed), dWhite)
                        addState(intArrayOf(), d)
                    })
                } else {
                    val resId =
                        R.drawable.icon_preference_bluetooth_selected
                    val d = Drawables.getDrawable(icon.context, resId)!!
                    val dWhite = Drawables.getDrawable(icon.context, resId, android.R.color.white)
                    val dDisabled = Drawables.getDrawable(icon.context, resId)!!.mutate().apply {
                        alpha = (255 * 0.5).roundToInt()
                    }

                    icon.setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), dDisabled)
                        addState(intArrayOf(android.R.attr.state_pressed), dWhite)
                        addState(intArrayOf(), d)
                    })
                }

                // Status text: connected.
                msgTextView.text = "已连接"
                msgTextView.visibility = View.VISIBLE
                // For a connected device, both tap and long press open the device details through
                // the callback.
                onClick {
                    blueToothInfoClick(device)
                }
                setOnLongClickListener {
                    blueToothInfoClick(device)
                    return@setOnLongClickListener true
                }
            } else {
                // A tap on an unconnected device connects it when it is already bonded, and
                // otherwise starts bonding.
                onClick {
                    if (device.bondState == BluetoothDevice.BOND_BONDED) {
                        SFB.bluetoothHelper.connect(device)
                    } else {
                        SFB.bluetoothHelper.createBond(device)
                    }
                }
                // Long press opens details only for bonded devices. It returns false otherwise, so
                // the long press is not consumed.
                setOnLongClickListener {
                    if (device.bondState == BluetoothDevice.BOND_BONDED) {
                        blueToothInfoClick(device)
                        return@setOnLongClickListener true
                    }
                    return@setOnLongClickListener false
                }

                // Same type-to-icon mapping as the connected branch, but using the unselected icon
                // variants.
                val type = SFB.bluetoothHelper.getDeviceType(device)
                if (type == BluetoothDeviceType.PROFILE_HEADSET) {
                    val resId =
                        R.drawable.icon_preference_bluetooth_headphone
                    val d = Drawables.getDrawable(icon.context, resId)!!
                    val dWhite = Drawables.getDrawable(icon.context, resId, android.R.color.white)
                    val dDisabled = Drawables.getDrawable(icon.context, resId)!!.mutate().apply {
                        alpha = (255 * 0.5).roundToInt()
                    }

                    icon.setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), dDisabled)
                        addState(intArrayOf(android.R.attr.state_pressed), dWhite)
                        addState(intArrayOf(), d)
                    })
                } else if (type == BluetoothDeviceType.PHONE) {
                    val resId =
                        R.drawable.icon_preference_bluetooth_phone
                    val d = Drawables.getDrawable(icon.context, resId)!!
                    val dWhite = Drawables.getDrawable(icon.context, resId, android.R.color.white)
                    val dDisabled = Drawables.getDrawable(icon.context, resId)!!.mutate().apply {
                        alpha = (255 * 0.5).roundToInt()
                    }

                    icon.setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), dDisabled)
                        addState(intArrayOf(android.R.attr.state_pressed), dWhite)
                        addState(intArrayOf(), d)
                    })
                } else if (type == BluetoothDeviceType.PERIPHERAL_KEYBOARD
                    || type == BluetoothDeviceType.PERIPHERAL_KEYBOARD_POINTING
                ) {
                    val resId =
                        R.drawable.icon_preference_bluetooth_keyboard
                    val d = Drawables.getDrawable(icon.context, resId)!!
                    val dWhite = Drawables.getDrawable(icon.context, resId, android.R.color.white)
                    val dDisabled = Drawables.getDrawable(icon.context, resId)!!.mutate().apply {
                        alpha = (255 * 0.5).roundToInt()
                    }

                    icon.setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), dDisabled)
                        addState(intArrayOf(android.R.attr.state_pressed), dWhite)
                        addState(intArrayOf(), d)
                    })
                } else {
                    val resId =
                        R.drawable.icon_preference_bluetooth
                    val d = Drawables.getDrawable(icon.context, resId)!!
                    val dWhite = Drawables.getDrawable(icon.context, resId, android.R.color.white)
                    val dDisabled = Drawables.getDrawable(icon.context, resId)!!.mutate().apply {
                        alpha = (255 * 0.5).roundToInt()
                    }

                    icon.setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), dDisabled)
                        addState(intArrayOf(android.R.attr.state_pressed), dWhite)
                        addState(intArrayOf(), d)
                    })
                }

                // Bound mode always shows a status line: pairing in progress while bonding,
                // otherwise paired.
                if (isBound) {
                    if (device.bondState == BluetoothDevice.BOND_BONDING) {
                        msgTextView.text = "正在配对…"
                        msgTextView.visibility = View.VISIBLE
                    } else {
                        msgTextView.text = "已配对"
                        msgTextView.visibility = View.VISIBLE
                    }
                } else {
                    // Scan mode shows a status line only while bonding. Otherwise it hides the
                    // line and sets the name's top margin to 0, so the lone name sits without the
                    // 7dp offset.
                    if (device.bondState == BluetoothDevice.BOND_BONDING) {
                        msgTextView.text = "正在配对…"
                        msgTextView.visibility = View.VISIBLE
                        val infoTextLayout =
                            nameTextView.layoutParams as ConstraintLayout.LayoutParams
                        infoTextLayout.topMargin = dip(7)
                    } else {
                        msgTextView.visibility = View.GONE
                        val infoTextLayout =
                            nameTextView.layoutParams as ConstraintLayout.LayoutParams
                        infoTextLayout.topMargin = 0
                    }
                }
            }
        }
    }


}
