package com.tencent.calvaza.audio

private suspend fun createAudioContextAndPlayOnce() {
    // Suspends until createAudioContextAndPlaySuspend returns, and its exceptions reach the
    // caller.
    WRAudioUtils.createAudioContextAndPlaySuspend()
}
