/*
 * Enabled variant, where start hands straight off to GarbageCollection.start.
 */
package com.tencent.calvaza.feature.debug

import com.tencent.calvaza.util.GarbageCollection

class GCMonitorOn(): GCMonitor {
    override fun start() {
        GarbageCollection.start()
    }
}
