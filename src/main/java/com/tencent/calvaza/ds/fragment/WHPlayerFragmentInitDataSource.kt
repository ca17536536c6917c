/*
 * Reads the book's TTS speed and, on the main dispatcher, shows it as a label and turns the speed
 * icon to match.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.getDispatcher
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun WHPlayerFragment.initDataSourceSpeed(scope: CoroutineScope) {
    // The read runs on the caller's thread, before the coroutine starts.
    val speed = ReactNativePlayerService.getBookTTSSpeed(bookId, null)

    scope.launch(getDispatcher().main) {
        // The speed is shown to one decimal, so 1.25 appears as "1.3x" after the label.
        speedText.text = "语速 ${String.format("%.1f", speed)}x"
        // post runs the rotation later, from the view's message queue, rather than right away.
        speedIcon.post { rotationSpeedFrontView(speed.toFloat()) }
    }
}
