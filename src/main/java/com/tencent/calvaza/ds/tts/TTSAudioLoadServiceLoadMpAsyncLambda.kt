/*
 * Wraps TTSAudioLoadService.innerLoadMp for one key in a LoaderFuture whose lazy async job runs in
 * loginStatusScope, so no load happens until the future's job is started or awaited.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.utils.catchAllErrorHandle
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

/**
 * Each invoke builds a new job, so calling it twice loads twice.
 */
internal class TTSAudioLoadServiceLoadMpAsyncLambda(
    private val key: MpTTSAudioKey
) : Function0<TTSAudioLoadService.LoaderFuture<MpTTSAudioKey>> {
    // Lazily started; any load failure yields a null loader.
    public operator override fun invoke(): TTSAudioLoadService.LoaderFuture<MpTTSAudioKey> = TTSAudioLoadService.LoaderFuture<MpTTSAudioKey>(key, loginStatusScope.async(Job() + catchAllErrorHandle, CoroutineStart.LAZY) {
        try {
            TTSAudioLoadService.innerLoadMp(key)
        } catch (it: Throwable) {
            null
        }
    })
}
