/*
 * Holds the vid provider and device that WRBusCollect reads when it builds reports, with
 * empty-value defaults until init replaces them. init also passes the device id and the
 * reportInstant callback to BusReportService.
 */
package com.tencent.calvaza.buscollect

import com.tencent.calvaza.wrbus.BusReportService

object WRBusCollectModule {
    internal var device: Device = object : Device {
        override val deviceId: String
            get() = ""
        override val installId: String
            get() = ""
        override val channel: Int
            get() = 0
        override val brand: String
            get() = ""
        override val model: String
            get() = ""
    }
    internal var currentLoginVid: () -> Long = { 0L }

    fun init(currentLoginVid: () -> Long, device: Device, reportInstant: () -> Boolean) {
        this.currentLoginVid = currentLoginVid
        this.device = device
        // Captures the device parameter rather than the property, so the id is read from that
        // instance on each call.
        BusReportService.deviceId = {
            device.deviceId
        }
        BusReportService.reportInstant = reportInstant
    }
}
