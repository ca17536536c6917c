/*
 * Watcher receiving chapter loading progress; its config drops events under backpressure and
 * samples at 200.
 */
package com.tencent.calvaza.bookdownloadservice.watcher

import com.tencent.calvaza.chapter.domain.LoadingProgress
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, sample = 200)
interface LoadingWatcher : Watchers.Watcher {
    fun chapterProgress(progress: LoadingProgress)
}
