package com.tencent.calvaza.component.network

/**
 * The kind of connection a NetworkState describes: NONE when there is no usable network, FAKE for
 * the placeholder state given before the first real check. Every value but NONE counts as connected.
 */
enum class NetworkType {
    NONE,
    WIFI,
    CELLULAR,
    UNKNOWN,
    FAKE,
}
