/*
 * Click handler for the logout row: it reports the touch first, then shows the logout action
 * sheet, whose confirmation runs LogoutConfirmed.
 */
package com.tencent.calvaza.me.eink

import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.ui.bottomsheet.showLogoutActionSheet

internal class LogoutAction(private val fragment: EinkSettingFragment) : Function0<Unit> {
    override fun invoke() {
        KVLog.EInkLauncher.Me_Preference_Logout_Touch.report()
        fragment.context.showLogoutActionSheet(
            action = LogoutConfirmed(fragment)
        )
    }
}
