/*
 * Watcher contract with one abstract, argument-free callback.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface ReaderReviewInputChangeWatcher: Watchers.Watcher {
    fun updateReaderActionWriteReviewTv()
}
