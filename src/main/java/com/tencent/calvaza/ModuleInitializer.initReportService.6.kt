package com.tencent.calvaza

/**
 * Logs an overload metric first, then sends the message to RDM.
 */
internal object ResendOverloadReporter : (String) -> Unit {
    override fun invoke(bookId: String) {
        val msg = bookId + " lock too much"
        com.tencent.calvaza.buscollect.WRBusCollect.logPerformance("RESEND_REPORT_LIST_OVERLOAD", 0, 0, bookId, "eink")
        com.tencent.calvaza.crashreport.WRCrashReport.reportToRDM(msg)
    }
}
