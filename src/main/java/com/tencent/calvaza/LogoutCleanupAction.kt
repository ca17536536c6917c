/*
 * On logout, finishes every open page and then clears all push messages.
 */
package com.tencent.calvaza

import com.tencent.calvaza.push.PushManager

object LogoutCleanupAction: () -> Unit {
    override fun invoke() {
        WRPageManager.finishAllPage()
        PushManager.getInstance().clearAllMessage()
    }
}
