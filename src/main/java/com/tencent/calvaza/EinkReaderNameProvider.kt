/*
 * Picks a device display name for e-ink launcher builds from the device-type checks. It returns an
 * empty string when the build is not an e-ink launcher or no type matches.
 */
package com.tencent.calvaza

import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.modulecontext.ModuleContext

object EinkReaderNameProvider: () -> String {
    override fun invoke(): String {
        return when {
            // The branches are tested in order, so if several device flags are true, the first
            // match wins.
            ModuleContext.isEinkLauncher && SFB.isOnyx ->
                "微信阅读器"
            ModuleContext.isEinkLauncher && SFB.isRK ->
                "微信阅读器(第二代)"
            ModuleContext.isEinkLauncher && SFB.isOnyxThirdGeneration ->
                "微信阅读器(第三代)"
            else -> ""
        }
    }
}
