/*
 * Click handler for the clear-cache row: it opens a cache-clearing fragment chosen by launcher
 * mode, then reports a touch event.
 */
package com.tencent.calvaza.me.eink

import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.systemsetting.eink.EinkClearCacheFragment
import com.tencent.calvaza.systemsetting.equipment.clearcache.ClearCacheFragment

internal class ClearCacheAction(private val fragment: EinkSettingFragment) : Function0<Unit> {
    override fun invoke() {
        if (ModuleContext.isEinkLauncher) {
            fragment.startFragment(ClearCacheFragment())
        } else {
            fragment.startFragment(EinkClearCacheFragment())
        }
        // Runs after either branch, so exactly one report is sent per click.
        KVLog.EInkLauncher.Me_Preference_About_Device_Storage_Touch.report()
    }
}
