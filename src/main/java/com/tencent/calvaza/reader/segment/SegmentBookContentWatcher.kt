package com.tencent.calvaza.reader.segment

import moai.core.watcher.Watchers

interface SegmentBookContentWatcher : Watchers.Watcher {
    /**
     * The word index of one chapter is written and can be read.
     */
    fun segmentFinish(bookId: String, chapterUid: Int)
}
