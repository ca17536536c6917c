package com.tencent.calvaza.reader.segment

import moai.core.watcher.Watchers

interface SegmentServiceStateWatcher : Watchers.Watcher {
    /**
     * The remote segment service is bound: its segmenter can now be used.
     */
    fun onSegmentServiceConnected()
}
