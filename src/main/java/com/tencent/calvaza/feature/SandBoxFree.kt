/*
 * Charge type reporting the sandbox_free deposit type, which AbstractChargeType also uses as its
 * toString.
 */
package com.tencent.calvaza.feature

import com.tencent.calvaza.midasconfig.MidasPayConfig

class SandBoxFree : AbstractChargeType() {
    override val depositType: MidasPayConfig.DepositType
        get() = MidasPayConfig.DepositType.sandbox_free
}
