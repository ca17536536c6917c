/*
 * Refreshes the last-listened item through AudioService with WRReaderApi, logging any failure as a
 * warning instead of throwing.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.book.WRReaderApi
import com.tencent.calvaza.ds.logger

internal suspend fun refreshLastPlayItemIfNeed() {
    runCatching {
        AudioService.refreshLastListen(WRReaderApi)
    }.onFailure {
        logger.warn("ReactNativePlayerService", "refreshLastPlayItemIfNeed: failed", it)
    }
}
