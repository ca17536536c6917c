@file:JvmName("AudioServiceKt")

package com.tencent.calvaza.audio

/**
 * The live-audio service, for the audio package's Java callers (the same service the util
 * package's ServiceExpandKt hands out).
 */
fun liveStreamService(): LiveStreamService = com.tencent.calvaza.util.liveStreamService()
