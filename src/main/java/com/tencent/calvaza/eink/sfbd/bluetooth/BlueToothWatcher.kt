package com.tencent.calvaza.eink.sfbd.bluetooth

import android.bluetooth.BluetoothDevice
import moai.core.watcher.Watchers

/**
 * Every method has an empty default body, so an implementer overrides only the events it needs.
 * States arrive as raw Android int constants, not enums, so compare them against the framework
 * constants listed below.
 */
@Watchers.Config(backpressureDrop = true)
interface BlueToothWatcher : Watchers.Watcher {
    /**
     * bluetooth state change:
     * [BluetoothAdapter#STATE_OFF];
     * [BluetoothAdapter#STATE_ON];
     * [BluetoothAdapter#STATE_TURNING_OFF];
     * [BluetoothAdapter#STATE_TURNING_ON].
     */
    fun onStateChange(blueState: Int) {}
    /**
     * bluetooth scanning state changed.
     */
    fun onScanningStateChanged(started: Boolean) {}
    /**
     * connection state change:
     * [BluetoothAdapter#STATE_CONNECTED];
     * [BluetoothAdapter#STATE_CONNECTING];
     * [BluetoothAdapter#STATE_DISCONNECTING];
     * [BluetoothAdapter#STATE_DISCONNECTED].
     */
    fun onConnectChange(device: BluetoothDevice, state: Int) {}
    /**
     * boundState change:
     * [BluetoothDevice#BOND_NONE];
     * [BluetoothDevice#BOND_BONDING];
     * [BluetoothDevice#BOND_BONDED];
     */
    fun onBoundChange(device: BluetoothDevice, bondState: Int) {}
    /**
     * local bluetooth name changed
     */
    fun onLocalNameChanged() {}
    /**
     * device found by bluetooth
     */
    fun onDeviceFound(device: BluetoothDevice) {}
    /**
     * headset change state
     */
    fun onHeadSetChange(on: Boolean) {}
}
