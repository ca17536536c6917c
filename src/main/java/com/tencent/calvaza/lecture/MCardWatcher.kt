/*
 * Observer interface notified with updated card info, which may be null; its watcher config
 * enables backpressure dropping.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.accountservice.domain.MCardInfo

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface MCardWatcher : Watchers.Watcher {
    fun mcardUpdated(mCardInfo: MCardInfo?)
}
