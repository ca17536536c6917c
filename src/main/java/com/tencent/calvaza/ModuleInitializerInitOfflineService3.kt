/*
 * Decides whether downloading may go ahead by comparing the free space of the app's files
 * directory with the MinDownloadSpaceFeature threshold, then logs the free space and the decision.
 */
package com.tencent.calvaza

import android.util.Log
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.offline.model.MinDownloadSpaceFeature
import com.tencent.calvaza.util.WRLog
import moai.feature.Features

internal fun initUpdateCheckAccount(): Boolean {
    // File.freeSpace gives bytes; the feature value is compared against it with no unit
    // conversion.
    val freeSpace = ModuleContext.getApp().context.filesDir.freeSpace
    // a free space of 0 is treated as unknown and still allows downloading
    val hasEnoughSpace = freeSpace > (Features.get<Any>(MinDownloadSpaceFeature::class.java) as Int) || freeSpace == 0L
    // Logged at INFO under ModuleInitializer.loggerTag, recording the raw free space alongside the
    // result.
    WRLog.log(Log.INFO, ModuleInitializer.loggerTag, "freeSpace $freeSpace canDownload:$hasEnoughSpace")
    return hasEnoughSpace
}
