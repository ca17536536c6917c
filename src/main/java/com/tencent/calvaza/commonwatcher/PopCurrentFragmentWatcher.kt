/*
 * Watcher contract whose Config is the only one in these files with once set to true.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

//关注的人可以弹出自己
@Watchers.Config(backpressureDrop = true, once = true)
interface PopCurrentFragmentWatcher : Watchers.Watcher{
    fun popMyself()
}
