/*
 * Disabled variant of the feature, whose start call does nothing.
 */
package com.tencent.calvaza.feature.debug

class GCMonitorOff(): GCMonitor {
    override fun start() {}
}
