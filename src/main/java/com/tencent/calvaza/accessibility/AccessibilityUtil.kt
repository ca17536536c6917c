/*
 * Checks whether accessibility with touch exploration is on and, if so, logs an app-wake event
 * tagged for TalkBack; osslog gets the shared application context and passes it to
 * isTalkBackEnabled.
 */
package com.tencent.calvaza.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class AccessibilityUtil {
    companion object {
        fun osslog() {
            val applicationContext = WRApplicationContext.sharedInstance()
            if (isTalkBackEnabled(applicationContext)) {
                OsslogCollect.logAppWake(OsslogDefine.AppWake.Wake_With_TalkBack)
            }
        }

        fun isTalkBackEnabled(context: Context): Boolean {
            // The nullable cast means a missing accessibility service yields false instead of
            // throwing.
            val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
            return if (accessibilityManager != null) {
                // Both flags must be true, so accessibility enabled without touch exploration
                // returns false.
                accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled
            } else {
                false
            }
        }
    }
}
