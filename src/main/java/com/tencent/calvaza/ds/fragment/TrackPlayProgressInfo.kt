/*
 * A mutable holder that groups a play-status result, the latest and next track ids, an order
 * value, and per-track progress records. The records are keyed by string and default to empty.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.album.TrackProgressRecord
import com.tencent.calvaza.ds.player.RnGetPlayStatusResult

class TrackPlayProgressInfo(var rnGetPlayStatusResult: RnGetPlayStatusResult?,
                            var latestPlayTrackId: String?,
                            var nextTrackId: String?,
                            var order: Int,
                            var progressRecordMap: Map<String, TrackProgressRecord> = emptyMap()
)
