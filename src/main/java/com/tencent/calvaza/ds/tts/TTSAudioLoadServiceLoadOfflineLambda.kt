/*
 * Synchronously loads an offline loader for a book key through
 * TTSAudioLoadService.innerLoadOffline, logging any thrown error with the key's log string and
 * returning null instead.
 */
package com.tencent.calvaza.ds.tts

internal class TTSAudioLoadServiceLoadOfflineLambda(
    private val key: BookTTSAudioKey
) : Function0<TTSAudioLoader?> {
    public operator override fun invoke(): TTSAudioLoader? {
        var res : TTSAudioLoader? = null
        try {
            res = TTSAudioLoadService.innerLoadOffline(key)
        } catch (it: Throwable) {
            TTSAudioLoadService.ttsLogger.warn("TTSAudioLoadService", "loadOffline: ${key.logStr()}, load failed", it)
            res = null
        }

        return res
    }
}
