/*
 * Calls the e-ink settings fragment's killSegProgress with the module's application context and
 * keeps no state of its own.
 */
package com.tencent.calvaza

import com.tencent.calvaza.me.eink.EinkSettingFragment
import com.tencent.calvaza.modulecontext.ModuleContext

object EinkKillSegProgressAction: () -> Unit {
    override fun invoke() {
        EinkSettingFragment.killSegProgress(ModuleContext.app.context)
    }
}
