/*
 * Adapts the Onyx Bluetooth controller to the app's BluetoothHelper contract, mostly by passing
 * each call straight through to OnyxBluetoothController. init installs a callback that turns
 * controller events into BlueToothWatcher notifications and then registers the controller's
 * receiver, so events reach watchers only after init has run. Found devices pass a filter that
 * keeps only named, unbonded devices not already listed, adding them to the inherited scanDevices
 * list. That list is emptied when the adapter turns off, and the inherited discoverable flag
 * follows scan-mode and adapter-state changes.
 */
package com.tencent.calvaza.eink.sfb.onyx

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import com.onyx.calvaza.api.OnyxBluetoothController
import com.onyx.calvaza.bluetooth.BluetoothCallback
import com.onyx.calvaza.bluetooth.util.BluetoothUtils
import com.tencent.calvaza.eink.sfb.bluetooth.BluetoothHelper
import com.tencent.calvaza.eink.sfbd.bluetooth.BlueToothWatcher
import com.tencent.calvaza.eink.sfbd.bluetooth.BluetoothDeviceType
import moai.core.watcher.Watchers

class OnyxBluetoothHelper : BluetoothHelper() {
    override fun buildDeviceDetailDialogIntent(device: BluetoothDevice): Intent? {
        return OnyxBluetoothController.buildDeviceDetailDialogIntent(device)
    }

    override fun buildRenameDialogIntent(): Intent? {
        return OnyxBluetoothController.buildRenameDialogIntent()
    }

    override fun connect(device: BluetoothDevice) {
        return OnyxBluetoothController.connect(device)
    }

    override fun createBond(device: BluetoothDevice) {
        return OnyxBluetoothController.createBond(device)
    }

    override fun disconnect(device: BluetoothDevice) {
        return OnyxBluetoothController.disconnect(device)
    }

    /**
     * Never throws and never returns null: an exception or a null from the controller both become
     * an empty set, so callers such as getHasConnectDevice can iterate without checks.
     */
    override fun getBondedDevices(): Set<BluetoothDevice> {
        return try {
            OnyxBluetoothController.getBondedDevices() ?: emptySet()
        } catch (e: Exception) {
            emptySet()
        }
    }

    override fun getDeviceName(): String {
        return OnyxBluetoothController.getDeviceName()
    }

    override fun getDeviceType(device: BluetoothDevice): BluetoothDeviceType {
        // The when is the return value, so it must cover every controller device type; each one
        // maps to the app's constant of the same name.
        return when (OnyxBluetoothController.getDeviceType(device)) {
            BluetoothUtils.DeviceType.COMPUTER -> BluetoothDeviceType.COMPUTER
            BluetoothUtils.DeviceType.PHONE -> BluetoothDeviceType.PHONE
            BluetoothUtils.DeviceType.IMAGING -> BluetoothDeviceType.IMAGING
            BluetoothUtils.DeviceType.PERIPHERAL_NON_KEYBOARD_NON_POINTING -> BluetoothDeviceType.PERIPHERAL_NON_KEYBOARD_NON_POINTING
            BluetoothUtils.DeviceType.PERIPHERAL_KEYBOARD -> BluetoothDeviceType.PERIPHERAL_KEYBOARD
            BluetoothUtils.DeviceType.PERIPHERAL_POINTING -> BluetoothDeviceType.PERIPHERAL_POINTING
            BluetoothUtils.DeviceType.PERIPHERAL_KEYBOARD_POINTING -> BluetoothDeviceType.PERIPHERAL_KEYBOARD_POINTING
            BluetoothUtils.DeviceType.PROFILE_HEADSET -> BluetoothDeviceType.PROFILE_HEADSET
            BluetoothUtils.DeviceType.PROFILE_A2DP -> BluetoothDeviceType.PROFILE_A2DP
            BluetoothUtils.DeviceType.SETTINGS_BLUETOOTH -> BluetoothDeviceType.SETTINGS_BLUETOOTH
        }
    }

    /**
     * Walks the bonded set and stops at the first device the controller reports as connected. An
     * empty set, including one produced by a failed getBondedDevices, yields false.
     */
    override fun getHasConnectDevice(): Boolean {
        val bondedDevices = getBondedDevices()
        val hasBondedDevice = bondedDevices.takeIf { it.isNotEmpty() } != null
        if (hasBondedDevice) {
            bondedDevices.forEach {
                if (OnyxBluetoothController.isConnected(it)) {
                    return true
                }
            }
        }
        return false
    }

    override fun init() {
        OnyxBluetoothController.init(object : BluetoothCallback {
            override fun onBluetoothStateChanged(bluetoothState: Int) {
                when (bluetoothState) {
                    // On power-up the helper requests discovery and starts a scan at once; on
                    // power-down the found list is cleared, so devices seen before are reported
                    // again after the next scan.
                    BluetoothAdapter.STATE_ON -> {
                        requestDiscovery()
                        OnyxBluetoothController.startDiscovery()
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        scanDevices.clear()
                        setDiscoverable(false)
                    }
                }
                // Watchers hear about every state, including intermediate ones not handled above.
                Watchers.of(BlueToothWatcher::class.java).onStateChange(bluetoothState)
            }

            override fun onConnectionStateChanged(device: BluetoothDevice?, state: Int) {
                device?.let {
                    Watchers.of(BlueToothWatcher::class.java).onConnectChange(it, state)
                }
            }

            override fun onDeviceBondStateChanged(device: BluetoothDevice?, bondState: Int) {
                device?.let {
                    Watchers.of(BlueToothWatcher::class.java).onBoundChange(it, bondState)
                }
            }

            // Reads the device's alias through reflection, trying getAliasName first and then
            // getAlias; if both fail or the name is null or blank, the device is dropped without
            // notifying anyone.
            @SuppressLint("MissingPermission")
            override fun onDeviceFound(device: BluetoothDevice?, rssi: Short) {
                device?.let {
                    val name = try {
                        val getAliasName = device.javaClass.getDeclaredMethod("getAliasName")
                        getAliasName.isAccessible = true
                        getAliasName(device) as String?
                    } catch (e: Throwable) {
                        try {
                            val getAlias = device.javaClass.getDeclaredMethod("getAlias")
                            getAlias.isAccessible = true
                            getAlias(device) as String?
                        } catch (e: Throwable) {
                            null
                        }
                    }
                    if (name.isNullOrBlank()) {
                        return
                    }

                    // Bonded devices are skipped here, and the contains check keeps repeated
                    // discovery events for one device from adding it twice or notifying watchers
                    // twice.
                    if (device.bondState != BluetoothDevice.BOND_BONDED) {
                        if (!scanDevices.contains(device)) {
                            scanDevices.add(device)
                            Watchers.of(BlueToothWatcher::class.java).onDeviceFound(device)
                        }
                    }
                }
            }

            override fun onLocalNameChanged(name: String?) {
                Watchers.of(BlueToothWatcher::class.java).onLocalNameChanged()
            }

            override fun onScanModeChanged(prevMode: Int, mode: Int) {
                // Only connectable-and-discoverable mode counts as discoverable; connectable-only
                // or none both set the flag to false.
                setDiscoverable(mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
            }

            override fun onScanningStateChanged(started: Boolean) {
                Watchers.of(BlueToothWatcher::class.java).onScanningStateChanged(started)
            }
        })
        OnyxBluetoothController.registerBluetoothReceiver()
    }

    override fun isBluetoothEnabled(): Boolean {
        return OnyxBluetoothController.isBluetoothEnabled()
    }

    override fun isConnected(device: BluetoothDevice): Boolean {
        return OnyxBluetoothController.isConnected(device)
    }

    override fun removeBond(device: BluetoothDevice) {
        return OnyxBluetoothController.removeBond(device)
    }

    override fun setBluetoothEnable(enable: Boolean) {
        OnyxBluetoothController.toggleBluetooth()
        if (enable) {
            OnyxBluetoothController.disableBluetooth()
        } else {
            OnyxBluetoothController.enableBluetooth()
        }
    }

    override fun startDiscovery() {
        return OnyxBluetoothController.startDiscovery()
    }

    override fun stopDiscovery() {
        return OnyxBluetoothController.stopDiscovery()
    }

    override fun toggleBluetooth() {
        return OnyxBluetoothController.toggleBluetooth()
    }
}
