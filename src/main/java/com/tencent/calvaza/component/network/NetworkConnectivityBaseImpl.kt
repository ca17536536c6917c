/*
 * Shares the cache-and-refresh logic, built on two subclass hooks. fetchNetworkState reads the
 * live state, and shouldForceRefresh decides whether reads skip the cache. Every read and refresh
 * path writes its fetched result into the subclass's stateFlow. A fetch that throws leaves the
 * previous value in place.
 */
package com.tencent.calvaza.component.network

import android.content.Context
import android.net.ConnectivityManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 实现基础的功能，结构和重试
 */
abstract class NetworkConnectivityBaseImpl(val context: Context, val cm: ConnectivityManager) :
    NetworkConnectivity {

    protected abstract val stateFlow: MutableStateFlow<NetworkState>

    protected var subscribed = false

    protected abstract fun shouldForceRefresh(): Boolean

    protected abstract fun fetchNetworkState(): NetworkState


    override fun forceConsiderNetworkIsConnected(duration: Long) {
        try {
            val fetched = fetchNetworkState()
            if (fetched.isConnected) {
                stateFlow.value = fetched
            } else {
                // When the live state is disconnected, this publishes a FAKE-typed state that
                // keeps the fetched uuid and time. After duration milliseconds it replaces that
                // state with a fresh fetch.
                stateFlow.value = NetworkState(
                    NetworkType.FAKE,
                    false,
                    fetched.uuid,
                    fetched.updateTime
                )
                GlobalScope.launch {
                    delay(duration)
                    val networkState = stateFlow.value
                    if (networkState.networkType == NetworkType.FAKE) {
                        // compareAndSet replaces only the exact FAKE value read above, so a newer
                        // state written meanwhile by a callback or refresh is kept.
                        stateFlow.compareAndSet(networkState, fetchNetworkState())
                    }
                }
            }
        } catch (_: Throwable) {

        }
    }

    @Synchronized
    override fun getNetworkState(forceRefresh: Boolean): NetworkState {
        val cached = stateFlow.value
        // Returns the cached value unless the caller or the subclass asks for a refresh. A fetch
        // that throws also falls back to the cached value.
        if (!forceRefresh && !shouldForceRefresh()) {
            return cached
        }
        return try {
            val fetched = fetchNetworkState()
            stateFlow.value = fetched
            fetched
        } catch (throwable: Throwable) {
            cached
        }
    }

    override fun isSubscribed(): Boolean {
        return subscribed
    }

    override fun refresh() {
        try {
            stateFlow.value = fetchNetworkState()
        } catch (_: Throwable) {
        }
    }

    override fun stateFlow(): StateFlow<NetworkState> {
        return stateFlow
    }

    /**
     * @param times 尝试次数
     * @param block 操作
     */
    protected fun <T> tryWithTimes(times: Int, block: () -> T): T {
        var lastE: Throwable? = null
        if (times > 0) {
            // Example: times = 2 runs block at most twice and rethrows the second failure. times
            // <= 0 never runs block and throws the RuntimeException.
            for (i in 1..times) {
                try {
                    return block()
                } catch (e: Throwable) {
                    lastE = e
                }
            }
        }
        throw lastE ?: RuntimeException("failed after retry $times times")
    }
}
