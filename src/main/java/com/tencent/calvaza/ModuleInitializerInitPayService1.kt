/*
 * Returns the FeatureLimitFreeBookRemindOrdinal feature value as an Int.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.FeatureLimitFreeBookRemindOrdinal
import moai.feature.Features

internal fun initLimitFreeBookRemindOrdinal(): Int {
    return Features.get(FeatureLimitFreeBookRemindOrdinal::class.java)
}
