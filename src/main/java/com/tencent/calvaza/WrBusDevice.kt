/*
 * Implements Device by reading every property fresh on each access from channel config, DeviceId,
 * account state and Build.
 */
package com.tencent.calvaza

import android.os.Build

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.buscollect.Device
import com.tencent.calvaza.deviceutil.DeviceId
import com.tencent.calvaza.localconfig.ChannelConfig

private class WrBusDevice : Device {
    override val channel: Int
        get() = ChannelConfig.getChannelId()
    override val installId: String
        get() = DeviceId.getInstallId()
    override val deviceId: String
        get() = if (AccountManager.hasLoginAccount()) DeviceId.get() else DeviceId.getInstallId()
    override val brand: String
        get() = try {
            Build.BRAND ?: ""
        } catch (e: Throwable) {
            ""
        }
    override val model: String
        get() = try {
            Build.MODEL ?: ""
        } catch (e: Throwable) {
            ""
        }
}
