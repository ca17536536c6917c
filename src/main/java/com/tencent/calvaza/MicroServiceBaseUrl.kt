/*
 * Builds the microservice base URL from the Https feature's schema, then ://, then the
 * ServiceEndPoint feature's microServiceURL().
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.network.Https
import com.tencent.calvaza.feature.network.ServiceEndPoint
import moai.feature.Features

object MicroServiceBaseUrl: () -> String {
    override fun invoke(): String {
        return Features.of(Https::class.java).schema() + "://" +
                Features.of(ServiceEndPoint::class.java).microServiceURL()
    }

}
