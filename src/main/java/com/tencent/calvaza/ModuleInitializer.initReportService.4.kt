package com.tencent.calvaza

/**
 * Reads the FeatureReportLock flag on every call; nothing is cached here.
 */
internal object ReportLockFeatureProvider : () -> Boolean {
    override fun invoke(): Boolean = moai.feature.Features.get<Boolean>(com.tencent.calvaza.report.FeatureReportLock::class.java)
}
