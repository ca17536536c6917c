/*
 * Declares how callers read and watch the device's network state, with the latest value exposed as
 * a StateFlow. A process-wide factory builds a single NetworkConnectivityImpl on the application
 * context and subscribes it before returning it.
 */
package com.tencent.calvaza.component.network

import android.content.Context
import android.net.ConnectivityManager
import kotlinx.coroutines.flow.StateFlow

/**
 * 网络状态
 */
interface NetworkConnectivity {

    fun getNetworkState(forceRefresh: Boolean = false): NetworkState
    fun isSubscribed(): Boolean

    fun refresh()

    fun forceConsiderNetworkIsConnected(duration: Long)

    fun stateFlow(): StateFlow<NetworkState>


    fun subscribe()

    fun unsubscribe()


    companion object {
        @Volatile
        private var instance: NetworkConnectivity? = null


        fun of(context: Context): NetworkConnectivity {
            val ctx = context.applicationContext
            if (instance != null) {
                return instance!!
            }
            // Double-checked locking on the volatile field, so concurrent first callers create and
            // subscribe only one instance.
            synchronized(NetworkConnectivity::class.java) {
                if (instance != null) return instance!!
                val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                instance = NetworkConnectivityImpl(ctx, cm)
                instance!!.subscribe()
                return instance!!
            }
        }
    }

}
