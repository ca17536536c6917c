/*
 * Reads the version code and version name by parsing the app's own installed APK at
 * applicationInfo.sourceDir with getPackageArchiveInfo, using the application context held by
 * ModuleContext. Each getter returns 0 or "" when parsing gives null or throws, and an exception
 * is logged at error level.
 */
package com.tencent.calvaza.parseutil

import android.util.Log
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext

object PackageUtil {
    private val TAG = "PackageUtil"

    fun getAppBaseVersionCode(): Int {
        try {
            val packageArchiveInfo = ModuleContext.app.context.packageManager.getPackageArchiveInfo(ModuleContext.app.context.applicationInfo.sourceDir, 0)
            return packageArchiveInfo?.versionCode ?: 0
        } catch (e: Exception) {
            ELog.log(Log.ERROR, TAG, "getAppBaseVersionCode failed", e)
        }

        return 0
    }

    fun getAppBaseVersionName(): String {
        try {
            val packageArchiveInfo = ModuleContext.app.context.packageManager.getPackageArchiveInfo(ModuleContext.app.context.applicationInfo.sourceDir, 0)
            return packageArchiveInfo?.versionName ?: ""
        } catch (e: Exception) {
            ELog.log(Log.ERROR, TAG, "getAppBaseVersionCode failed", e)
        }
        return ""
    }
}
