/*
 * Charge type reporting the sandbox deposit type, so isMidasRelease is false while it is active.
 */
package com.tencent.calvaza.feature

import com.tencent.calvaza.midasconfig.MidasPayConfig

class Sandbox : AbstractChargeType() {
    override val depositType: MidasPayConfig.DepositType
        get() = MidasPayConfig.DepositType.sandbox
}
