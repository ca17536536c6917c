package com.tencent.calvaza.offline.model

/**
 * Network policy for offline downloads; FORBIDDEN_OFFLINE turns them off. The enum stands in
 * OfflineService (callers name it OfflineService.OfflineType); this name reaches the same enum.
 */
typealias OfflineType = OfflineService.OfflineType
