package com.tencent.calvaza.osslog.kvLog

/**
 * A place in the app whose errors are tracked (BaseOssReport.logErrorTracking(track, ...)): the
 * error is reported under the track's name as its path. Areas declare their tracks as enums that
 * implement this, the way KVLog's items implement BaseKVLogItem.
 */
interface ErrorTrack {
    val name: String
}
