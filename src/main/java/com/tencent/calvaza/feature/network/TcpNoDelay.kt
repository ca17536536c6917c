/*
 * Turns on both no-delay and keep-alive, the opposite of TcpNoDelayOff.
 */
package com.tencent.calvaza.feature.network

class TcpNoDelay : TCPOptimization {

    override fun tcpNoDelay(): Boolean {
        return true
    }

    override fun keepAlive(): Boolean {
        return true
    }
}
