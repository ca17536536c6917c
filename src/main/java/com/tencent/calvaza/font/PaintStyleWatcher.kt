/*
 * Watcher interface called with the fake-bold flag when the paint style changes.
 */
package com.tencent.calvaza.font

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface PaintStyleWatcher : Watchers.Watcher {

    fun onStyleChange(hasFakeBold: Boolean)
}
