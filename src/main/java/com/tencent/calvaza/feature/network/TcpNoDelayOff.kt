/*
 * Turns off both no-delay and keep-alive, the opposite of TcpNoDelay.
 */
package com.tencent.calvaza.feature.network

class TcpNoDelayOff : TCPOptimization {

    override fun tcpNoDelay(): Boolean {
        return false
    }

    override fun keepAlive(): Boolean {
        return false
    }
}
