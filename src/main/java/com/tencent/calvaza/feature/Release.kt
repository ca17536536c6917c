/*
 * Charge type whose depositType, and so its toString, is release, which makes isMidasRelease true.
 */
package com.tencent.calvaza.feature

import com.tencent.calvaza.midasconfig.MidasPayConfig

class Release : AbstractChargeType() {
    override val depositType: MidasPayConfig.DepositType
        get() = MidasPayConfig.DepositType.release
}
