/*
 * Passes an SSL throwable to implementers, plus a Subscriber that accepts Unit through which the
 * handler can answer.
 */
package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers
import rx.Subscriber

@Watchers.Config(backpressureDrop = true, once = true, subject = Watchers.Subjects.BEHAVIOR)
interface SSLErrorWatcher : Watchers.Watcher {
    fun handleSSLError(errorCallback: Subscriber<in Unit>, throwable : Throwable)
}
