package com.tencent.calvaza

/**
 * The feature value is stored as an Int and widened to Long here.
 */
internal object ResendKvIntervalProvider : () -> Long {
    override fun invoke(): Long = moai.feature.Features.get<Int>(com.tencent.calvaza.report.FeatureResendKvInterval::class.java).toLong()
}
