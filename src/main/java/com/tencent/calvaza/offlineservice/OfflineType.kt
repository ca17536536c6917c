/*
 * Three offline settings: allowed on Wi-Fi, allowed on mobile data, or forbidden.
 */
package com.tencent.calvaza.offlineservice

enum class OfflineType {
    OFFLINE_IN_WIFI,
    OFFLINE_IN_MOBILE,
    FORBIDDEN_OFFLINE
}
