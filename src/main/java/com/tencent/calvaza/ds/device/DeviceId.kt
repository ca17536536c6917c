/*
 * Supplies a device's identifier as a string through value().
 */
package com.tencent.calvaza.ds.device

/**
 * description:设备id
 */
interface DeviceId {
    fun value(): String
}
