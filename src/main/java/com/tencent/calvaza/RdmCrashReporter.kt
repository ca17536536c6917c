/*
 * Forwards a message string to WRCrashReport.reportToRDM.
 */
package com.tencent.calvaza

import com.tencent.calvaza.crashreport.WRCrashReport

object RdmCrashReporter : (String) -> Unit {
    override fun invoke(message: String) {
        WRCrashReport.reportToRDM(message)
    }
}
