/*
 * Builds the service base URL by joining the Https feature's schema, ://, and the ServiceEndPoint
 * feature's url(), all looked up on every call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.network.Https
import com.tencent.calvaza.feature.network.ServiceEndPoint
import moai.feature.Features

// 服务端基础地址
object ServiceBaseUrl: () -> String {
    override fun invoke(): String {
        return Features.of(Https::class.java).schema() + "://" +
                Features.of(ServiceEndPoint::class.java).url()
    }
}
