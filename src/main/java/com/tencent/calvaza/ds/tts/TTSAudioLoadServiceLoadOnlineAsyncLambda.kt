/*
 * Produces a LoaderFuture for online book audio whose lazy job runs innerLoadOnlineV2 in
 * loginStatusScope. The key only labels the future; the load itself uses bookId and chapterUid.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.utils.catchAllErrorHandle
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

internal class TTSAudioLoadServiceLoadOnlineAsyncLambda(
    private val key: BookTTSAudioKey,
    private val bookId: String,
    private val chapterUid: Int
) : Function0<TTSAudioLoadService.LoaderFuture<BookTTSAudioKey>> {
    // Lazily started; a load failure is logged and yields a null loader.
    public operator override fun invoke(): TTSAudioLoadService.LoaderFuture<BookTTSAudioKey> = TTSAudioLoadService.LoaderFuture<BookTTSAudioKey>(key, loginStatusScope.async(Job() + catchAllErrorHandle, CoroutineStart.LAZY) {
        // The fresh Job() becomes the parent, so cancelling loginStatusScope's own job does not
        // cancel this load.
        try {
            TTSAudioLoadService.innerLoadOnlineV2(bookId, chapterUid)
        } catch (it: Throwable) {
            TTSAudioLoadService.ttsLogger.warn("TTSAudioLoadService", "loadOnlineAsync: failed", it)
            null
        }
    })
}
