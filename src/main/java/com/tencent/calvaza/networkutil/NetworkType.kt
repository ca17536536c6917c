package com.tencent.calvaza.networkutil

/** The kind of connection NetworkUtil.getNetworkType() found; NOT_DEFINED when none or unknown. */
enum class NetworkType {
    WIFI,
    MOBLIE_2G,
    MOBLIE_3G,
    MOBLIE_4G,
    NOT_DEFINED,
}
