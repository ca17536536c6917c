/*
 * Returns the device id and the install id, each prefixed with "eink". Each id is generated the
 * first time it is found blank and then stored in multi-process preferences. Later calls from any
 * process reuse the stored value.
 */
package com.tencent.calvaza.deviceutil

import android.content.Context
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.preferences.MultiProcessPrefs
import com.tencent.calvaza.prefs.Preferences
import kotlin.jvm.JvmOverloads
import moai.core.utilities.deviceutil.Devices

object DeviceId {
    @JvmOverloads
    fun get(context: Context = ModuleContext.app.context): String {
        val prefs = Preferences.of(MultiProcessPrefs::class.java)
        // A blank stored value counts as unset. The new id is built from a device-derived string.
        if (prefs.deviceId.isBlank()) {
            val deviceId = Devices.generateDeviceIdV2(context, Devices.getDiffDeviceStrV2(context))
            prefs.deviceId = deviceId
        }
        return "eink${prefs.deviceId}"
    }

    @JvmOverloads
    fun getInstallId(context: Context = ModuleContext.app.context): String {
        val prefs = Preferences.of(MultiProcessPrefs::class.java)
        if (prefs.installId.isBlank()) {
            val installId = Devices.generateInstallId(context)
            prefs.installId = installId
        }
        return "eink${prefs.installId}"
    }
}
