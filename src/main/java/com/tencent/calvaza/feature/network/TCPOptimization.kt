/*
 * Declares two socket toggles: TcpNoDelay returns true for both, and TcpNoDelayOff returns false.
 */
package com.tencent.calvaza.feature.network

import moai.feature.Feature

/**
 *  No Delay 启用，不合并小包。
 */
interface TCPOptimization : Feature {

    fun tcpNoDelay(): Boolean

    fun keepAlive(): Boolean
}
