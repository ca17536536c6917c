package com.tencent.calvaza.ds.player

/**
 * Calling run has no effect and returns immediately.
 */
internal class PlayItemChangedAction {

    // Intentionally does nothing.
    suspend fun run() {
    }
}
