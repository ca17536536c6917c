/*
 * Watcher interface whose only callback fires on a full-screen mask click.
 */
package com.tencent.calvaza.maskview

import moai.core.watcher.Watchers

/**
 * 全屏蒙层点击watcher
 */
@Watchers.Config(backpressureDrop = true)
interface FullMaskClickWatcher : Watchers.Watcher {
    fun onClick()
}
