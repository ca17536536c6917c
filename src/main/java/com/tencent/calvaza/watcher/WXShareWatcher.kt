/*
 * Watcher callbacks reporting whether a share ended successfully and passing share content as
 * text.
 */
package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

/**
 * Desc: wxshare
 */
@Watchers.Config(backpressureDrop = true)
interface WXShareWatcher: Watchers.Watcher {
    fun wxShareEnd(success: Boolean)
    fun jsCallShare(content: String)
}
