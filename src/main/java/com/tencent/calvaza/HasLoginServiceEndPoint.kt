/*
 * Returns true unless the configured ServiceEndPoint feature resolves to a NoLoginState instance.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.network.NoLoginState
import com.tencent.calvaza.feature.network.ServiceEndPoint
import moai.feature.Features

// 是否有登录态的端点
object HasLoginServiceEndPoint: () -> Boolean {
    override fun invoke(): Boolean {
        return Features.of(ServiceEndPoint::class.java) !is NoLoginState
    }
}
