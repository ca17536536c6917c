package com.tencent.calvaza.eink.sfbd.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Intent

/**
 * Contract for platform bluetooth control. Bond, connect and discovery calls return no result;
 * BlueToothWatcher declares callbacks for those changes. Both dialog builders return Intent?, so
 * callers must handle null before launching.
 */
interface BaseBluetoothHelper {
    fun init()
    /**
     * state of bluetooth
     */
    fun isBluetoothEnabled(): Boolean
    /**
     * set state of bluetooth
     */
    fun setBluetoothEnable(enable: Boolean)
    /**
     * toggle state of bluetooth
     */
    fun toggleBluetooth()
    /**
     * model name of current machine
     */
    fun getDeviceName(): String
    /**
     * get known/bonded device
     */
    fun getBondedDevices(): Set<BluetoothDevice>
    /**
     * get type of bluetooth device
     */
    fun getDeviceType(device: BluetoothDevice): BluetoothDeviceType
    /**
     * check if the device connected
     */
    fun isConnected(device: BluetoothDevice): Boolean
    /**
     * build intent to show the rename dialog
     */
    fun buildRenameDialogIntent(): Intent?
    /**
     * build intent to show the device detail dialog
     */
    fun buildDeviceDetailDialogIntent(device: BluetoothDevice): Intent?
    /**
     * start device discovery
     */
    fun startDiscovery()
    /**
     * stop device discovery
     */
    fun stopDiscovery()
    /**
     * create a bond with the given device
     */
    fun createBond(device: BluetoothDevice)
    /**
     * remove exist bond with the given device
     */
    fun removeBond(device: BluetoothDevice)
    /**
     * connect the device
     */
    fun connect(device: BluetoothDevice)
    /**
     * disconnect with the device
     */
    fun disconnect(device: BluetoothDevice)
}
