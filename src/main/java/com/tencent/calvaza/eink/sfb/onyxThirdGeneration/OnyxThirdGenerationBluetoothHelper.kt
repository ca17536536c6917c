/*
 * Implements the BluetoothHelper contract for this device family with fixed answers. Every query
 * reports off or not connected, or returns an empty set, an empty string or null. Every action
 * method returns without doing anything, and init holds no state, so the methods need no setup or
 * call order.
 */
package com.tencent.calvaza.eink.sfb.onyxThirdGeneration

import android.bluetooth.BluetoothDevice
import android.content.Intent
import com.tencent.calvaza.eink.sfb.bluetooth.BluetoothHelper
import com.tencent.calvaza.eink.sfbd.bluetooth.BluetoothDeviceType

class OnyxThirdGenerationBluetoothHelper: BluetoothHelper() {
    override fun init() {

    }

    override fun isBluetoothEnabled(): Boolean {
        return false
    }

    override fun toggleBluetooth() {

    }

    override fun setBluetoothEnable(enable: Boolean) {
        
    }

    override fun getHasConnectDevice(): Boolean {
        return false
    }

    override fun getBondedDevices(): Set<BluetoothDevice> {
        return emptySet()
    }

    override fun getDeviceType(device: BluetoothDevice): BluetoothDeviceType {
        // Unlike the other members, this one has no neutral value to return and throws
        // UnsupportedOperationException. A caller that only asks about devices from
        // getBondedDevices never reaches it, because that set is empty.
        throw UnsupportedOperationException()
    }

    override fun buildRenameDialogIntent(): Intent? {
        return null
    }

    override fun connect(device: BluetoothDevice) {

    }

    override fun createBond(device: BluetoothDevice) {

    }

    override fun disconnect(device: BluetoothDevice) {

    }

    override fun getDeviceName(): String {
        return ""
    }

    override fun buildDeviceDetailDialogIntent(device: BluetoothDevice): Intent? {
        return null
    }

    override fun isConnected(device: BluetoothDevice): Boolean {
        return false
    }

    override fun removeBond(device: BluetoothDevice) {

    }

    override fun startDiscovery() {

    }

    override fun stopDiscovery() {

    }
}
