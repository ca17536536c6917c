/*
 * Watcher for login success; loginSuccess has no default body and must be implemented.
 */
package com.tencent.calvaza.loginservice.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface LoginWatcher : Watchers.Watcher {

    /**
     * 登录成功
     */
    fun loginSuccess()
}
