/*
 * Reports whether the ChargeType feature's deposit type is MidasPayConfig.DepositType.release.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.ChargeType
import com.tencent.calvaza.midasconfig.MidasPayConfig
import moai.feature.Features

object BookDownloadChargeCheck : () -> Boolean {
    override fun invoke(): Boolean {
        // The check uses identity (===), so only that exact enum constant passes.
        return Features.of(ChargeType::class.java).depositType === MidasPayConfig.DepositType.release
    }
}
