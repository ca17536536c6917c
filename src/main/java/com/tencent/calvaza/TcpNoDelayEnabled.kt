/*
 * Tells whether TCP_NODELAY should be used, from the TCPOptimization feature's tcpNoDelay()
 * setting.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.network.TCPOptimization
import moai.feature.Features

// TCP无延迟
object TcpNoDelayEnabled: () -> Boolean {
    override fun invoke(): Boolean {
        return Features.of(TCPOptimization::class.java).tcpNoDelay()
    }
}
