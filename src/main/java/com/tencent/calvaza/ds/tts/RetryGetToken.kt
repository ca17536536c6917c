package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.getLogger

// Tries twice with failures logged, then a last attempt whose failure propagates.
internal suspend fun retryGetToken(): String {
    var attempts = 1
    while (attempts < 3) {
        try {
            return TTSRemoteService.getToken().token
        } catch (e: Throwable) {
            // The logged count is zero-based: the first failure logs 0, the second 1.
            getLogger().warn(
                "Basic",
                "retry: failed in time ${attempts - 1}",
                e
            )
            attempts++
        }
    }
    return TTSRemoteService.getToken().token
}
