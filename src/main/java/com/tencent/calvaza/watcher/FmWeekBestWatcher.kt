package com.tencent.calvaza.watcher

import moai.core.watcher.Watchers

/** Told whether the FM column now loaded is the week's best (the FM screen switches its header). */
interface FmWeekBestWatcher : Watchers.Watcher {
    fun onChangeWeekBest(weekBest: Boolean)
}
