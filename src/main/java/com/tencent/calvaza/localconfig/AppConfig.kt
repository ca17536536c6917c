/*
 * Reads build flags and test lists from app.properties once, when the object is first touched, and
 * reports app version and first-launch state. The version name and manifest version code come from
 * the PackageManager and are cached after the first successful lookup. Login, asset-check and
 * per-version launch flags live in SharedPreferences named by getPreferencesName, so
 * LocalConfigModule.init should run before those methods are used.
 */
package com.tencent.calvaza.localconfig

import android.annotation.SuppressLint
import android.content.Context
import com.google.common.base.Splitter
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.properties.PropertiesUtil
import java.util.Properties

object AppConfig {
    private var appVersionName: String? = null
    private var appVersionCodeName : Int? = null
    var isUiTest = false


    /**
     * Called afresh by every preference method, so each one uses whichever lambda
     * LocalConfigModule.init has installed; until then the default lambda is used.
     */
    internal var getPreferencesName: () -> String = { "" }
    val isCovtest: Boolean
    val isWeTest: Boolean
    val isForGooglePlay: Boolean
    val isForGDTTest: Boolean
    val vidsForTest: List<String>
    val refreshTokensForTest: List<String>
    val forceChannelId: Int


    init {
        val properties: Properties = PropertiesUtil.getProperties(ModuleContext.app.context, "app.properties")
        // A flag is set only when the property is exactly the string true; a missing key or any
        // other text, including TRUE, gives false.
        isCovtest = properties["covtest"] as String? == "true"
        isWeTest = properties["wetest"] as String? == "true"
        isForGooglePlay = properties["googlePlay"] as String? == "true"
        isForGDTTest = properties["gdtTest"] as String? == "true"

        val vids = properties["vids"] as String?
        vidsForTest = if(vids.isNullOrEmpty()) {
            mutableListOf<String>()
        } else {
            // Commas separate entries; whitespace around each is trimmed and empty pieces are
            // dropped, so " a, ,b " becomes [a, b].
            Splitter.on(",").trimResults().omitEmptyStrings().splitToList(vids)
        }

        val refreshTokens = properties["refreshTokens"] as String?
        refreshTokensForTest = if(refreshTokens.isNullOrEmpty()) {
            mutableListOf<String>()
        } else {
            Splitter.on(",").trimResults().omitEmptyStrings().splitToList(refreshTokens)
        }

        // A missing key and non-numeric text such as 12a both yield -1.
        forceChannelId = (properties["forceChannelId"] as String? ?: "").toIntOrNull() ?: -1
    }

    fun firstLogin() = !ModuleContext.app.context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).getBoolean("exist_login_record", false)

    fun getAppManifestVersionCode(): Int {
        // A failed lookup leaves the cache null, so this call returns -1 and the next call tries
        // again.
        if (appVersionCodeName == null) {
            val packageManager = ModuleContext.app.context.packageManager
            try {
                val packInfo = packageManager.getPackageInfo(ModuleContext.app.context.packageName, 0)
                appVersionCodeName = packInfo.versionCode
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return appVersionCodeName ?: -1
    }

    /** Property forms of getAppVersion() and getAppVersionCode() for Kotlin readers. */
    @get:JvmName("appVersionValue")
    val appVersion: String
        get() = getAppVersion()

    /**
     * The JvmName keeps this getter from clashing on the JVM with the getAppVersionCode() function
     * declared below.
     */
    @get:JvmName("appVersionCodeValue")
    val appVersionCode: Int
        get() = getAppVersionCode()

    fun getAppVersion(): String {
        if (appVersionName == null) {
            val packageManager = ModuleContext.app.context.packageManager
            try {
                val packInfo = packageManager.getPackageInfo(ModuleContext.app.context.packageName, 0)
                appVersionName = packInfo.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return appVersionName ?: ""
    }

    fun getAppVersionCode(): Int {
        // Taken from the build config, not the installed package, so it can differ from
        // getAppManifestVersionCode.
        return ModuleContext.config.VERSION_CODE
    }

    fun isAssetCheck() = ModuleContext.app.context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).getBoolean("asset_check_succ", false)

    fun setAssetCheck(value: Boolean) {
        ModuleContext.app.context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).edit().putBoolean("asset_check_succ", value).apply()
    }

    @SuppressLint("CommitPrefEdits")
    fun setVersionFirstLaunch() {
        ModuleContext.app.context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE)
                .edit().putBoolean("launched_" + getAppVersionCode(), true).apply()
    }

    fun updateLoginRecord() {
        ModuleContext.app.context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).edit().putBoolean("exist_login_record", true).apply()
    }

    /**
     * True until setVersionFirstLaunch records this version; with version code 120 both read and
     * write the key launched_120, so each new version code starts out unlaunched.
     */
    fun versionFirstLaunch() = !ModuleContext.app.context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).getBoolean("launched_" + getAppVersionCode(), false)
}
