/*
 * Declares an SSL error callback that gets the cause and a subscriber; it is delivered once
 * through a behavior subject.
 */
package com.tencent.calvaza.network.watcher

import kotlin.Unit
import moai.core.watcher.Watchers
import rx.Subscriber

@Watchers.Config(subject = Watchers.Subjects.BEHAVIOR, backpressureDrop = true, once = true)
interface SSLErrorWatcher : Watchers.Watcher {
    fun handleSSLError(subscriber: Subscriber<in Unit>, cause: Throwable)
}
