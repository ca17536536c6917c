/*
 * Adds shared logic to the BaseBluetoothHelper interface and defines BluetoothDevice extensions.
 * Subclasses supply the abstract queries, and this class builds bond checks and property views on
 * top of them. It also keeps the scan list and a discoverable flag. The extensions get a device's
 * type from the helper held by SFB, and its alias by reflection.
 */
package com.tencent.calvaza.eink.sfb.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.bluetooth.BaseBluetoothHelper
import com.tencent.calvaza.modulecontext.ModuleContext

/**
 * 蓝牙相关接口
 */
abstract class BluetoothHelper : BaseBluetoothHelper {
    val scanDevices = mutableListOf<BluetoothDevice>()

    /**
     * requestDiscovery sets this before launching the prompt, and this class never resets it, so
     * later requests do nothing until a subclass calls setDiscoverable(false).
     */
    protected var isDiscoverable = false

    /** Call form of the isDiscoverable setter. */
    @JvmName("setDiscoverableFlag")
    protected fun setDiscoverable(discoverable: Boolean) {
        // The JVM name differs because the isDiscoverable setter already compiles to
        // setDiscoverable(Boolean); the same clash is why each property form and getScanDevices
        // carry a JvmName.
        isDiscoverable = discoverable
    }

    fun isBound(device: BluetoothDevice): Boolean {
        // Matches on address, not object identity, so a different instance for the same device
        // still counts as bound.
        return getBondedDevices().any { it.address == device.address }
    }

    /**
     * 查询是否有连接的设备
     */
    abstract fun getHasConnectDevice(): Boolean

    /** Property form of getHasConnectDevice(). */
    val hasConnectDevice: Boolean @JvmName("hasConnectDeviceValue") get() = getHasConnectDevice()

    /** Function form of scanDevices: the devices the last discovery found (the list itself). */
    @JvmName("scanDevicesOf")
    fun getScanDevices(): MutableList<BluetoothDevice> = scanDevices

    /** Property forms of isBluetoothEnabled() and getDeviceName(). */
    val isBluetoothEnabled: Boolean @JvmName("isBluetoothEnabledValue") get() = isBluetoothEnabled()

    val deviceName: String @JvmName("deviceNameValue") get() = getDeviceName()

    /** Property form of getBondedDevices(). */
    val bondedDevices: Set<BluetoothDevice> @JvmName("bondedDevicesValue") get() = getBondedDevices()
    /**
     * 执行蓝牙发现
     */
    @SuppressLint("MissingPermission")
    fun requestDiscovery() {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled && !isDiscoverable) {
            isDiscoverable = true
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE).apply {
                // Required because the intent is started from the app context, not from an
                // Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            ModuleContext.app.context.startActivity(intent)
        }
    }
}

/**
 * 获取蓝牙设备类型
 */
fun BluetoothDevice.deviceType() = SFB.bluetoothHelper.getDeviceType(this)

/**
 *
 * 获取蓝牙设备重命名
 *
 */
fun BluetoothDevice.reflectGetAliasName(): String? {
    val getAliasName = {
        javaClass.getDeclaredMethod("getAliasName").run {
            isAccessible = true
            invoke(this@reflectGetAliasName) as String?
        }
    }

    val getAlias = {
        javaClass.getDeclaredMethod("getAlias").run {
            isAccessible = true
            invoke(this@reflectGetAliasName) as String?
        }
    }

    // Tries getAliasName first and falls back to getAlias on any Throwable, such as a method
    // missing from the runtime class; returns null if both fail.
    return try {
        getAliasName()
    } catch (error: Throwable) {
        try {
            getAlias()
        } catch (error: Throwable) {
            null
        }
    }
}

/**
 *
 * 获取蓝牙设备重命名
 *
 */
fun BluetoothDevice.reflectGetAliasNameForThirdGeneration(): String? {
    return try {
        javaClass.getDeclaredMethod("getAlias").run {
            isAccessible = true
            invoke(this@reflectGetAliasNameForThirdGeneration) as String?
        }
    } catch (error: Throwable) {
        null
    }
}
