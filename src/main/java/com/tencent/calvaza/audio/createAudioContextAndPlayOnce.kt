/*
 * Suspends the caller until WRAudioUtils.createAudioContextAndPlaySuspend returns.
 */
package com.tencent.calvaza.audio

internal suspend fun createAudioContextAndPlayTask() {
    WRAudioUtils.createAudioContextAndPlaySuspend()
}
