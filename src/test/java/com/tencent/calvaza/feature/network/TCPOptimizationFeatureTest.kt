package com.tencent.calvaza.feature.network

import moai.feature.Features
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A feature flag's default and a set value: TCPOptimization through its wrapper
 * (moai.feature.TCPOptimizationWrapper: key "tcp_optimization", off by default, TcpNoDelay when on,
 * TcpNoDelayOff when off), read as the app's socket factory reads it
 * (Features.of(TCPOptimization).tcpNoDelay() / keepAlive()), then set by key as the server's feature
 * values are stored (Features.set(key, value)).
 */
@RunWith(RobolectricTestRunner::class)
class TCPOptimizationFeatureTest {

    @Test
    fun offByDefaultThenOnOnceSet() {
        assertEquals(false, Features.get<Boolean>(TCPOptimization::class.java))
        val off = Features.of(TCPOptimization::class.java)
        assertTrue(off is TcpNoDelayOff)
        assertFalse(off.tcpNoDelay())
        assertFalse(off.keepAlive())

        assertTrue(Features.set("tcp_optimization", true))
        try {
            assertEquals(true, Features.get<Boolean>(TCPOptimization::class.java))
            val on = Features.of(TCPOptimization::class.java)
            assertTrue(on is TcpNoDelay)
            assertTrue(on.tcpNoDelay())
            assertTrue(on.keepAlive())
        } finally {
            Features.set(TCPOptimization::class.java, false)
        }
    }
}
