/*
 * Reads the FeatureHttpDNS3 feature as a Boolean, telling callers whether HTTP DNS is switched on.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.network.FeatureHttpDNS3
import moai.feature.Features

object HttpDnsEnabled: () -> Boolean {
    override fun invoke(): Boolean {
        return Features.get(FeatureHttpDNS3::class.java)
    }
}
