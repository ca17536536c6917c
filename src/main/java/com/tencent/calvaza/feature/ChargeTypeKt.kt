/*
 * The receiver is not read; the result depends only on the ChargeType feature's depositType being
 * release.
 */
package com.tencent.calvaza.feature

import com.tencent.calvaza.midasconfig.MidasPayConfig
import moai.feature.Features

val MidasPayConfig.isMidasRelease: Boolean
    get() = Features.of(ChargeType::class.java).depositType === MidasPayConfig.DepositType.release
