/*
 * Implements every BluetoothHelper operation as a no-op. Actions do nothing, and queries report no
 * connection, no bonds, Bluetooth off, an empty name and null intents. The one exception is
 * getDeviceType, which throws.
 */
package com.tencent.calvaza.eink.sfb.empty

import android.bluetooth.BluetoothDevice
import android.content.Intent
import com.tencent.calvaza.eink.sfb.bluetooth.BluetoothHelper
import com.tencent.calvaza.eink.sfbd.bluetooth.BluetoothDeviceType

/**
 * 蓝牙相关接口
 */
class EmptyBluetoothHelper : BluetoothHelper() {
    override fun getHasConnectDevice(): Boolean {
        return false
    }

    override fun init() {
    }

    override fun startDiscovery() {

    }

    override fun stopDiscovery() {

    }

    /**
     * An empty set makes the inherited isBound false for every device.
     */
    override fun getBondedDevices(): Set<BluetoothDevice> {
        return emptySet()
    }

    override fun buildDeviceDetailDialogIntent(device: BluetoothDevice): Intent? {
        return null
    }

    override fun connect(device: BluetoothDevice) {

    }

    override fun disconnect(device: BluetoothDevice) {

    }

    override fun createBond(device: BluetoothDevice) {

    }

    override fun removeBond(device: BluetoothDevice) {

    }

    override fun setBluetoothEnable(enable: Boolean) {

    }

    override fun buildRenameDialogIntent(): Intent? {
        return null
    }

    override fun getDeviceName(): String {
        return ""
    }

    override fun getDeviceType(device: BluetoothDevice): BluetoothDeviceType {
        // Unlike the other members, this fails instead of returning a default, so the deviceType()
        // extension throws whenever SFB.bluetoothHelper is this helper.
        throw UnsupportedOperationException()
    }

    override fun isBluetoothEnabled(): Boolean {
        return false
    }

    override fun isConnected(device: BluetoothDevice): Boolean {
        return false
    }

    override fun toggleBluetooth() {

    }
}
