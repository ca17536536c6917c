/*
 * Suspending wrapper that passes the open flag to the audio service's global button setting.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.audio.AudioService

internal suspend fun blockingSetGlobalButtonShow(open: Boolean) {
    AudioService.setGlobalButtonShow(open)
}
