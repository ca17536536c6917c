/*
 * Watches the loader's preload index and cancels the given job as soon as that index moves to any
 * value other than currentIndex; tracingText is only used in the log line.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlin.jvm.internal.Ref

private class AutoPrepareCollector(
    private val loader: TTSAudioLoader,
    private val currentIndex: Int,
    private val tracingText: Ref.ObjectRef<String>,
    private val job: CompletableJob
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        loader.preloadIndexFlow.collectLatest { preloadIndex ->
            if (preloadIndex == currentIndex) {
                return@collectLatest
            }
            TTSAudioLoadService.ttsLogger.debug(
                "TTSAudioLoader",
                "autoPrepare: ${tracingText.element} collect next index $preloadIndex, restart"
            )
            job.cancel()
        }
    }
}
