/*
 * Watcher contract whose optional callback takes a set of book ids, a list of review ids and a
 * push flag.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface ReviewWatcher : Watchers.Watcher {
      fun updateReview(updateBookIds: Set<String>, reviewIds: List<String>, fromPush: Boolean){}
}
