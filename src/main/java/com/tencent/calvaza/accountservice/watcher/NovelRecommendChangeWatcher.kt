/*
 * Watcher signalling a novel recommendation change, on the BEHAVIOR subject with backpressureDrop
 * enabled.
 */
package com.tencent.calvaza.accountservice.watcher

import moai.core.watcher.Watchers

@Watchers.Config(subject = Watchers.Subjects.BEHAVIOR, backpressureDrop = true)
interface NovelRecommendChangeWatcher : Watchers.Watcher {
    fun onNovelRecommendChange()
}
