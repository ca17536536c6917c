package com.tencent.calvaza.offline.model

/**
 * Network policy for offline downloads; FORBIDDEN_OFFLINE turns them off.
 */
enum class OfflineType {
    OFFLINE_IN_WIFI,//仅wifi下载
    OFFLINE_IN_MOBILE,//移动网络可下载
    FORBIDDEN_OFFLINE
}
