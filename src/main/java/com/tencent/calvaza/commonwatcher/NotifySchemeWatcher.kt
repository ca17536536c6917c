/*
 * Watcher contract whose callback passes a scheme string plus four display strings, all non-null.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

/**
 * 通知一件事，关注这件事的人处理之。
 */
@Watchers.Config(backpressureDrop = true)
interface NotifySchemeWatcher : Watchers.Watcher {
    fun notifyScheme(scheme: String, title: String, msg: String, ok: String, cancel: String)
}
