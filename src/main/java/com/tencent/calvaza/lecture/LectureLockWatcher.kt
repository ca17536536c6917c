package com.tencent.calvaza.lecture

import moai.core.watcher.Watchers

/**
 * Told when a lecture (a review) of a book is unlocked, bought or freed, so that an open lecture
 * screen of that book refetches it (see LectureLockWatcherImpl).
 */
interface LectureLockWatcher : Watchers.Watcher {
    fun lectureUnLock(bookId: String, reviewId: String)
}
