/*
 * Watcher for kick-out events; kickOut has an empty default body, so implementers may skip it.
 */
package com.tencent.calvaza.loginservice.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface KickOutWatcher : Watchers.Watcher {

    /**
     * 登录失败
     */
    fun kickOut() {}
}
