package com.tencent.calvaza.networkutil

/**
 * The kind of connection NetworkUtil.getNetworkType() found; NOT_DEFINED when none or unknown.
 * [value] is the code sent to the server as netType: 1 for Wi-Fi, 2/3/4 for the mobile
 * generations, 0 when unknown.
 */
enum class NetworkType(val value: Int) {
    WIFI(1),
    MOBLIE_2G(2),
    MOBLIE_3G(3),
    MOBLIE_4G(4),
    NOT_DEFINED(0),
}
