package com.tencent.calvaza.ds.player

/**
 * Suspends but returns at once; a speed change updates no state and triggers no refresh.
 */
internal suspend fun onPlayerSpeedChanged() {
    // Intentionally empty: nothing to do when the speed changes.
}
