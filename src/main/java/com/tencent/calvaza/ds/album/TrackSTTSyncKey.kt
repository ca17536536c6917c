package com.tencent.calvaza.ds.album

/**
 * 与云端同步文字转换的key
 */
data class TrackSTTSyncKey(val trackId: String, val syncKey: Long, val maxIdx: Int = 0, val total: Int = -1)
