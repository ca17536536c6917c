/*
 * Watcher interface with one callback, empty by default, for showing the guest login page.
 */
package com.tencent.calvaza.login

import moai.core.watcher.Watchers

/**
 * 显示游客登录页
 */
@Watchers.Config(backpressureDrop = true, once = true, subject = Watchers.Subjects.REPLAY)
interface GuestLoginWatcher: Watchers.Watcher {
    fun showGuestLogin() {}
}
