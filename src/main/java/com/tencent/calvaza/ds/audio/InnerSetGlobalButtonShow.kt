package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.logger

/**
 * Reports the open or close status through getLastListen. Report errors are logged and never
 * rethrown.
 */
internal suspend fun innerSetGlobalButtonShow(open: Boolean) {
    val type = if (open) {
        LastListenPlayerStatus.open
    } else {
        LastListenPlayerStatus.close
    }
    // up to 3 attempts; a report failure is logged inside the attempt, so only
    // exceptions escaping the attempt itself lead to another one
    repeat(2) {
        try {
            try {
                AudioRemoteService.getLastListen(type)
            } catch (e: Throwable) {
                logger.warn("AudioService", "innerSetGlobalButtonShow: report failed $open", e)
            }
            // Returns after the first attempt whether or not the report succeeded.
            return
        } catch (e: Throwable) {
            logger.warn("Basic", "retry: failed in time $it", e)
        }
    }
    try {
        AudioRemoteService.getLastListen(type)
    } catch (e: Throwable) {
        logger.warn("AudioService", "innerSetGlobalButtonShow: report failed $open", e)
    }
}
