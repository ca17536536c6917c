/*
 * Wraps a fixed string as a DeviceId, returning it unchanged from value().
 */
package com.tencent.calvaza.ds.device

/**
 * description:简单的设备id实现
 */
class SimpleDeviceId(private val deviceId: String) : DeviceId {

    override fun value() = deviceId
}
