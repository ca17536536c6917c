/*
 * Tells whether TCP keep-alive is on, from the TCPOptimization feature's keepAlive() setting.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.network.TCPOptimization
import moai.feature.Features

// 长连接
object KeepAliveEnabled: () -> Boolean {
    override fun invoke(): Boolean {
        return Features.of(TCPOptimization::class.java).keepAlive()
    }
}
