/*
 * Watcher interface that switches the full-screen and top status masks on or off.
 */
package com.tencent.calvaza.maskview

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface MaskCall : Watchers.Watcher {
    fun showFullMask(show: Boolean)
    fun showTopStatusMask(show: Boolean)
}
