package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

/** Told when the picture being previewed is tapped once (the preview then closes). */
interface ImageViewClickWatcher : Watchers.Watcher {
    fun singleClick()
}
