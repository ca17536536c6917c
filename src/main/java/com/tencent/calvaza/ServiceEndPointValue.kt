/*
 * Returns the raw integer configured for the ServiceEndPoint feature.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.network.ServiceEndPoint
import moai.feature.Features

// 服务端端点
object ServiceEndPointValue: () -> Int {

    override fun invoke(): Int {
        return Features.get(ServiceEndPoint::class.java)
    }
}
