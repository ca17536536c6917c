/*
 * Exposes static update hooks with empty bodies and a path getter returning a fixed empty string.
 */
package com.tencent.calvaza

import kotlin.jvm.JvmStatic

object AssetsSystemUpdate {
    @JvmStatic
    fun tryUpdateSysDelay() {}

    @JvmStatic
    fun tryUpdateSys() {}

    val SD_FILE_PATH: String
        get() {
            return ""
        }
}
