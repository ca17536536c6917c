/*
 * Returns the device id, read with the application context held by ModuleContext.
 */
package com.tencent.calvaza

import com.tencent.calvaza.deviceutil.DeviceId
import com.tencent.calvaza.modulecontext.ModuleContext

object DeviceIdProvider : () -> String {
    override fun invoke(): String {
        return DeviceId.get(ModuleContext.app.context)
    }
}
