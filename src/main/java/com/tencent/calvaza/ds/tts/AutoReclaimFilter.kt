/*
 * A predicate over (voice, job array) entries that accepts every entry except the one whose voice
 * equals lastVoice.
 */
package com.tencent.calvaza.ds.tts

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlinx.coroutines.Deferred

internal class AutoReclaimFilter(
    private val lastVoice: String
) : (Pair<String, AtomicReferenceArray<Deferred<TTSAudioLoader.Companion.AudioData>>>) -> Boolean {
    override fun invoke(entry: Pair<String, AtomicReferenceArray<Deferred<TTSAudioLoader.Companion.AudioData>>>): Boolean {
        return entry.first != lastVoice
    }

}
