/*
 * Shows the Bluetooth adapter state as a status-bar icon and, when tapped, a popup of devices. It
 * registers as a Bluetooth watcher and redraws the icon on adapter and connection changes. Bond
 * and discovery events only update the popup, and only while it is showing. The popup view is
 * built lazily on the first tap and reused afterwards. Discovery is started as soon as the item is
 * constructed.
 */
package com.tencent.calvaza.topstatusbar.itemview.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.View
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.bluetooth.BlueToothWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.topstatusbar.itemview.BaseTopStatusItem

class TopStatusBlueToothItem(context: Context) : BaseTopStatusItem(context), BlueToothWatcher {

    private val popContentView: BlueToothPopContentView by lazy {
        BlueToothPopContentView(context)
    }

    init {
        renderBlueTooth()
        SFB.bluetoothHelper.startDiscovery()
    }

    /**
     * When Bluetooth is off, the off icon is shown at full opacity. When it is on, the icon is at
     * full opacity only if a device is connected, and at half opacity otherwise.
     */
    private fun renderBlueTooth() {
        if (SFB.bluetoothHelper.isBluetoothEnabled) {
            render(R.drawable.icon_status_bar_bluetooth)
            if (SFB.bluetoothHelper.hasConnectDevice) {
                mImageView.alpha = 1.0f
            } else {
                mImageView.alpha = 0.5f
            }
        } else {
            render(R.drawable.icon_status_bar_bluetooth_off)
            mImageView.alpha = 1.0f
        }
    }

    /**
     * Logs the tap and requests discovery, then renders the shared lazy view with true before it
     * is shown.
     */
    override fun createPopContentView(): View {

        KVLog.EInkLauncher.Status_Bar_Bluetooth_Touch.report()
        SFB.bluetoothHelper.requestDiscovery()
        popContentView.renderContent(true)
        return popContentView
    }

    /**
     * All four states redraw the icon. STATE_TURNING_ON skips the popup refresh, while the other
     * three also refresh it if it is showing.
     */
    override fun onStateChange(blueState: Int) {
        when (blueState) {
            BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON -> {
                renderBlueTooth()
                if (popupView.isShowing) {
                    popContentView.renderContent()
                }
            }
            BluetoothAdapter.STATE_TURNING_ON -> {
                renderBlueTooth()
            }
            BluetoothAdapter.STATE_TURNING_OFF -> {
                renderBlueTooth()
                if (popupView.isShowing) {
                    popContentView.renderContent()
                }
            }
        }
    }

    override fun onConnectChange(device: BluetoothDevice, state: Int) {
        renderBlueTooth()
        if (popupView.isShowing) {
            popContentView.renderContent()
        }
    }

    /**
     * The icon depends only on enabled and connected state, so bond changes refresh only the
     * popup.
     */
    override fun onBoundChange(device: BluetoothDevice, bondState: Int) {
        if (popupView.isShowing) {
            popContentView.renderContent()
        }
    }

    /**
     * Found devices are added one at a time and only while the popup is showing. Any found while
     * it is hidden are not added.
     */
    override fun onDeviceFound(device: BluetoothDevice) {
        if (popupView.isShowing) {
            popContentView.addDevice(device)
        }
    }
}
