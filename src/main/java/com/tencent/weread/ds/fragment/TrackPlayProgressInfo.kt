package com.tencent.weread.ds.fragment

import com.tencent.weread.ds.album.TrackProgressRecord
import com.tencent.weread.ds.player.RnGetPlayStatusResult

/**
 * Mutable holder. The progress map defaults to empty when omitted.
 */
class TrackPlayProgressInfo(var rnGetPlayStatusResult: RnGetPlayStatusResult?,
                            var latestPlayTrackId: String?,
                            var nextTrackId: String?,
                            var order: Int,
                            var progressRecordMap: Map<String, TrackProgressRecord> = emptyMap()
)
