/*
 * Holds two swappable callbacks, an avatar loader and an e-ink check, which init replaces; until
 * then they do nothing and return false.
 */
package com.tencent.calvaza.ui

import com.tencent.calvaza.model.domain.User

object UIModule {
    /**
     * 加载用户头像
     */
    internal var loadUserAvatar: (User) -> Unit = {
    }
    /**
     * 是否进入墨水屏
     */
    internal var einkLauncher: () -> Boolean = { false }

    fun init(loadUserAvatar: (User) -> Unit,
             einkLauncher: () -> Boolean) {
        this.loadUserAvatar = loadUserAvatar
        this.einkLauncher = einkLauncher
    }
}
