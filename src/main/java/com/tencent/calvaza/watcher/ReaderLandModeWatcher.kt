package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

/**
 * The reader may turn to landscape: entering it frees the screen orientation, leaving it sets
 * portrait back on the screens underneath.
 */
interface ReaderLandModeWatcher : Watchers.Watcher {
    fun openReaderWithLandModePermission()
    fun leaveReaderActivity()
}
