/*
 * Declares the watcher contract for sending a book's reading position and progress, with optional
 * callbacks for the result and for a failure.
 */
package com.tencent.calvaza.reader.util

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import moai.core.watcher.Watchers
import rx.functions.Action1

/**
 * Delivery is tuned through Watchers.Config with sample = 200 and backpressureDrop = true.
 */
@Watchers.Config(sample = 200, backpressureDrop = true)
interface ProgressReporter : Watchers.Watcher {
    /**
     * finished defaults to false, so callers that omit it send a non-final report.
     */
    fun report(bookId: String,
               chapterUid: Int,
               chapterIdx: Int,
               reviewId: String,
               htmlPos: Int,
               chapterProgress: Int,
               progress: Int,
               deltaTime: Int,
               summary: String?,
               enableProgress: Boolean,
               onNext: Action1<BooleanResult>?,
               onError: Action1<Throwable>?,
               finished: Boolean = false)
}
