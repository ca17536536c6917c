/*
 * Reads the FeatureRecordUrlCount feature value and returns it as an Int.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.FeatureRecordUrlCount
import moai.feature.Features

internal fun initRecordUrlCount(): Int {
    return Features.get(FeatureRecordUrlCount::class.java)
}
