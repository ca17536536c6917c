/*
 * Writes a level-4 restart entry under the module logger tag when restarted is true.
 */
package com.tencent.calvaza

import com.tencent.calvaza.easylog.ELog

object PushRestartLogger: (Boolean, Boolean, Boolean) -> Unit {
    override fun invoke(restarted: Boolean, secondFlag: Boolean, thirdFlag: Boolean) {
        // Only restarted is read here. The other two flags are ignored.
        if (restarted) ELog.log(4, ModuleInitializer.loggerTag, "Restart push service")
    }
}
