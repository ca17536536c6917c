/*
 * Watcher with a no-op default report(), configured with backpressureDrop.
 */
package com.tencent.calvaza.book.fragment

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface ProgressReportNotify : Watchers.Watcher {
    fun report() {
    }
}
