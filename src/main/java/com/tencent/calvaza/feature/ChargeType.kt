package com.tencent.calvaza.feature

import com.tencent.calvaza.midasconfig.MidasPayConfig
import moai.feature.Feature

/**
 * Which billing environment payments go to, under the key "charge_type" (see
 * moai.feature.ChargeTypeWrapper: 0 = Release, 1 = SandBoxFree, 2 = Sandbox).
 * Features.of(ChargeType::class.java).depositType names it.
 */
interface ChargeType : Feature {
    val depositType: MidasPayConfig.DepositType
}
