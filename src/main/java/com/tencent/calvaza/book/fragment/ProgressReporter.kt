/*
 * Watcher carrying one reading-progress report per call, configured with backpressureDrop and a
 * 200L sample.
 */
package com.tencent.calvaza.book.fragment

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import moai.core.watcher.Watchers

import rx.functions.Action1

@Watchers.Config(backpressureDrop = true, sample = 200L)
interface ProgressReporter : Watchers.Watcher {
    /**
     * isPdf and isAutoRead default to false, but currentProgress between them has no default, so
     * callers must always pass it.
     */
    fun report(bookId: String, chapterUid: Int, chapterIdx: Int, reviewId: String, htmlPos: Int, chapterProgress: Int, progress: Int, deltaTime: Int, summary: String?, enableReadingProgress: Boolean, reportSuccess: Action1<BooleanResult>?, reportFail: Action1<Throwable>?, isPdf: Boolean = false,currentProgress:Int?, isAutoRead: Boolean = false)
}
