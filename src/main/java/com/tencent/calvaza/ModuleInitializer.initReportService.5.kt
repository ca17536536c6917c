package com.tencent.calvaza

/**
 * Both ints are widened to Long and logged with the eink tag.
 */
internal object ResendPerformanceLogger : (Int, Int) -> Unit {
    override fun invoke(p1: Int, p2: Int) {
        com.tencent.calvaza.buscollect.WRBusCollect.logPerformance("RESEND_REPORT", p1.toLong(), p2.toLong(), "eink")
    }
}
