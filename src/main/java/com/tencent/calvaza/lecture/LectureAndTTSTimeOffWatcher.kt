package com.tencent.calvaza.lecture

import moai.core.watcher.Watchers

interface LectureAndTTSTimeOffWatcher : Watchers.Watcher {
    /**
     * The sleep timer changed: [index] is the chosen time-off option, [timeLeft] what is left of
     * it (0 when it stops).
     */
    fun timeChanged(index: Int, timeLeft: Int) {}

    /**
     * As above with the progress index of the chapter-count options; by default it is dropped.
     */
    fun timeChanged(index: Int, timeLeft: Int, progressIndex: Int) {
        timeChanged(index, timeLeft)
    }
}
