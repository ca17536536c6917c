/*
 * Shows the Bluetooth settings screen: a header with the on/off switch and device name, then
 * bonded devices, then nearby scanned devices, all in one list. Every list is rebuilt by render()
 * from the state held by SFB.bluetoothHelper. The BlueToothWatcher callbacks call render()
 * whenever the adapter state, bonding, connection or local name changes. Device detail and rename
 * dialogs are launched through one activity-result launcher. A full-screen mask is shown when a
 * dialog is launched and hidden when its result returns.
 */
package com.tencent.calvaza.systemsetting.bluetoothsetting

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.res.Resources
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ConcatAdapter
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.bluetooth.BlueToothWatcher
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView

class BlueToothSettingFragment : CalvaZaFragment(), EmptyPresenter, BlueToothWatcher {
    /**
     * The getter always returns the fragment's own resources, and assignments are ignored.
     */
    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}

    override fun reload() {

    }

    /**
     * This always reports no empty view, and assignments are ignored.
     */
    override var emptyView: EmptyView?
        get() = null
        set(value) {}

    /**
     * Registered as a property initializer so that registration happens while the fragment is
     * being created. Whatever result comes back, the callback only removes the mask that was shown
     * at launch.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        Watchers.of(MaskCall::class.java).showFullMask(false)
    }

    override val emptyTitle: String
        get() = "附近暂无蓝牙设备"

    override val loadingTitle: String
        get() = "正在加载蓝牙设备列表…"

    private val headerAdapter by lazy {
        BlueToothSettingHeaderAdapter(context)
    }

    private val bondListAdapter by lazy {
        BlueToothListAdapter(context).apply {
            setBound(true)
            // If the helper returns a null intent, nothing is launched and the mask stays hidden.
            setBlueToothInfoClick {
                val intent = SFB.bluetoothHelper.buildDeviceDetailDialogIntent(it)
                intent?.run {
                    launcher.launch(this)
                    //需要mask化
                    Watchers.of(MaskCall::class.java).showFullMask(true)
                }
            }
        }
    }

    private fun notifyNearAdapterLoading(loading: Boolean) {
        nearListAdapter.setScanning(loading)
        nearListAdapter.notifyDataSetChanged()
    }

    /**
     * This list stays open to the scanning indicator and to onDeviceFound appends between renders.
     */
    private val nearListAdapter by lazy {
        BlueToothListAdapter(context)
    }

    /**
     * Adapter order fixes the on-screen order: header first, then bonded devices, then nearby
     * devices.
     */
    private val blueToothSettingAdapter by lazy {
        ConcatAdapter(
                *arrayOf(
                        headerAdapter,
                        bondListAdapter,
                        nearListAdapter
                )
        )
    }

    /**
     * Reads whether Bluetooth is enabled once and derives every list from that value. When
     * Bluetooth is off, both lists are emptied and marked closed.
     */
    private fun render() {
        val isOpen = SFB.bluetoothHelper.isBluetoothEnabled
        headerAdapter.isBlueToothConnect = isOpen
        nearListAdapter.close = !isOpen
        bondListAdapter.close = !isOpen
        // The sort key is a Boolean and true ranks above false, so connected devices come first.
        // For example, [A idle, B connected, C idle] becomes [B, A, C].
        bondListAdapter.blueToothList = if (headerAdapter.isBlueToothConnect) SFB.bluetoothHelper.bondedDevices.toList().sortedByDescending { SFB.bluetoothHelper.isConnected(it) }
                .toMutableList() else mutableListOf()
        nearListAdapter.blueToothList = if (headerAdapter.isBlueToothConnect) SFB.bluetoothHelper.scanDevices.toMutableList() else mutableListOf()
        // Only hides the empty view. An empty result does not show it here.
        if (!nearListAdapter.blueToothList.isEmpty()) {
            hideEmptyView()
        }
        blueToothSettingAdapter.adapters.forEach { it.notifyDataSetChanged() }
    }

    override fun onCreateView(): View {
        // Discovery is requested before the views are built, so scan results can start arriving
        // via onDeviceFound.
        SFB.bluetoothHelper.requestDiscovery()
        return _QMUIConstraintLayout(context).apply {
            // The bottom bar's id is generated early so the recycler view can be constrained above
            // it before the bottom bar exists.
            val bottomHeightId = QMUIViewHelper.generateViewId()
            val topBar = ankoView({ TopBarLayout(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                title = "蓝牙"
            }
            topBar.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                topToTop = constraintParentId
            }
            val recyclerView = ankoView({ WRRecyclerView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                layoutManager = MatchParentLinearLayoutManager(context)
                headerAdapter.setSwitchClick {
                    // The state is read before toggling. When isOpen is true the switch is turning
                    // Bluetooth off, so the lists are marked closed at once.
                    val isOpen = SFB.bluetoothHelper.isBluetoothEnabled
                    if (isOpen) {
                        KVLog.EInkLauncher.Me_Preference_Bluetooth_Switch_Off.report()
                    } else {
                        KVLog.EInkLauncher.Me_Preference_Bluetooth_Switch_On.report()
                    }
                    // This uses the value cached by the last render(). When Bluetooth was off, the
                    // nearby list switches to its scanning state ahead of the real state change.
                    if (!headerAdapter.isBlueToothConnect) {
                        notifyNearAdapterLoading(true)
                    } else {
                        hideEmptyView()
                    }
                    nearListAdapter.close = isOpen
                    bondListAdapter.close = isOpen
                    // The list contents are not rebuilt here. The rebuild happens when the adapter
                    // reports its new state through onStateChange.
                    SFB.bluetoothHelper.toggleBluetooth()
                    blueToothSettingAdapter.notifyDataSetChanged()
                }
                headerAdapter.setNameClick {
                    val intent = SFB.bluetoothHelper.buildRenameDialogIntent()
                    intent?.run {
                        launcher.launch(this)
                        //需要mask化
                        Watchers.of(MaskCall::class.java).showFullMask(true)
                    }
                }
                adapter = blueToothSettingAdapter
            }
            // With wrap-content height, constrainedHeight and a zero vertical bias, the list sits
            // under the top bar and is capped so it cannot overlap the bottom bar.
            recyclerView.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                topToBottom = topBar.id
                bottomToTop = bottomHeightId
                verticalBias = 0f
                constrainedHeight = true
            }
            val bottomBar = ankoView({ BottomBar(it) }, 0) {
                id = bottomHeightId
                addButton(
                        BottomBarButton.generateBackButton(context) {
                            popBackStack()
                        }, BottomBar.BottomBarButtonPosition.Left
                )
                addPagingButtonToScrollView(recyclerView)
            }
            bottomBar.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                bottomToBottom = constraintParentId
            }
            // Runs after all views and adapters are attached, so the first frame already shows the
            // current Bluetooth state.
            render()
            TopBarShadowHelper.init(topBar, recyclerView)
        }
    }

    override fun onLocalNameChanged() {
        render()
    }

    /**
     * The four adapter states all trigger a full render. Any other value is ignored.
     */
    override fun onStateChange(blueState: Int) {
        when (blueState) {
            BluetoothAdapter.STATE_OFF -> {
                render()

            }
            BluetoothAdapter.STATE_TURNING_OFF -> {
                render()
            }
            BluetoothAdapter.STATE_TURNING_ON -> {
                render()
            }
            BluetoothAdapter.STATE_ON -> {
                render()
            }
        }
    }

    /**
     * The device is appended straight to the adapter's list. The next render() replaces that list
     * with the helper's scanDevices.
     */
    override fun onDeviceFound(device: BluetoothDevice) {
        nearListAdapter.blueToothList.add(device)
        nearListAdapter.notifyDataSetChanged()
        hideEmptyView()
    }

    override fun onBoundChange(device: BluetoothDevice, bondState: Int) {
        when (bondState) {
            BluetoothDevice.BOND_BONDED -> {
                // Removing a newly bonded device from the scan results means the following
                // render() shows it only in the bonded list.
                SFB.bluetoothHelper.scanDevices.remove(device)
            }
        }
        render()
    }

    override fun onConnectChange(device: BluetoothDevice, state: Int) {
        render()
    }

    override fun onScanningStateChanged(started: Boolean) {
        if (started) {
            notifyNearAdapterLoading(true)
        } else {
            // When scanning stops, the adapter is told to stop first and then leaves its loading
            // state.
            nearListAdapter.stopScan()
            notifyNearAdapterLoading(false)
        }
    }
}
