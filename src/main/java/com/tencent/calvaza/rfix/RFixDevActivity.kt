/*
 * Debug screen for RFix. When asked to apply a local patch, it logs the path and hands the SDK the
 * file RFix-patch.apk from the application's external cache directory.
 */
package com.tencent.calvaza.rfix

import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.rfix.lib.RFix
import com.tencent.rfix.lib.dev.AbsRFixDevActivity
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.util.WRLog

@StabilityInferred(parameters = 0)
class RFixDevActivity : AbsRFixDevActivity() {
    override fun applyLocalPath() {
        val applyPathInSDCard = WRApplicationContext.sharedContext().externalCacheDir.toString() + "/RFix-patch.apk"
        WRLog.log(Log.INFO, "RFix", "applyPathInSDCard: $applyPathInSDCard")
        RFix.getInstance().onPatchReceived(applyPathInSDCard)
    }
}
