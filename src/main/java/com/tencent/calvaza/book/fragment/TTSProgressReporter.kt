/*
 * Watcher contract for text-to-speech progress reports, implemented by ReadingProgressReporter;
 * its Watchers.Config annotation requests backpressure dropping and a sample value of 200 for
 * dispatched calls.
 */
package com.tencent.calvaza.book.fragment

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import moai.core.watcher.Watchers
import rx.functions.Action1

@Watchers.Config(backpressureDrop = true, sample = 200)
interface TTSProgressReporter : Watchers.Watcher {
    fun ttsReport(bookId: String, chapterUid: Int, chapterIdx: Int, reviewId: String,
                  htmlPos: Int, chapterProgress: Int, progress: Int, deltaTime: Int, summary: String?, enableReadingProgress: Boolean,
                  reportSuccess: Action1<BooleanResult>?, reportFail: Action1<Throwable>?)
}
