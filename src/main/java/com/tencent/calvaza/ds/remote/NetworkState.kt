package com.tencent.calvaza.ds.remote

/**
 * Kind of connection the data source sees, as parsed by ParseStateNetworkChangedWatcher:
 * disconnected, wifi, mobile (cellular), or connected by some other means.
 */
enum class NetworkState {
    none,
    wifi,
    cellular,
    other
}
