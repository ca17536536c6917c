/*
 * Watcher interface whose only callback fires on a top status-bar mask click.
 */
package com.tencent.calvaza.maskview

import moai.core.watcher.Watchers

/**
 * 顶部状态条蒙板点击watcher
 */
@Watchers.Config(backpressureDrop = true)
interface TopStatusMaskClickWatcher : Watchers.Watcher {
    fun onClick()
}
