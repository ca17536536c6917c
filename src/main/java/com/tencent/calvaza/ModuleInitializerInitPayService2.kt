/*
 * Returns true only when the ChargeType feature's depositType equals
 * MidasPayConfig.DepositType.release; any other deposit type gives false.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.ChargeType
import com.tencent.calvaza.midasconfig.MidasPayConfig
import moai.feature.Features

internal fun initOfflineBuy(): Boolean {
    return Features.of(ChargeType::class.java).depositType == MidasPayConfig.DepositType.release
}
