/*
 * Callbacks given to buildSystemUpdateIntent, each receiving a SystemUpdateStatus.
 */
package com.tencent.calvaza.eink.sfbd.system

interface SystemUpdateListener {
    fun onStatusUpdate(status: SystemUpdateStatus)
    fun onFinish(status: SystemUpdateStatus)
    fun onCancel(status: SystemUpdateStatus)
}
