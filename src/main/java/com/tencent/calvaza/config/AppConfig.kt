/*
 * Holds app-wide build flags and version information. Flags and test lists are read once, on first
 * use of the object, from "app.properties". Version parts are parsed lazily from the package's
 * versionName and cached in fields that use -1 to mean "not yet read". First-launch state is kept
 * per appVersionCode in the "device" shared preferences: versionFirstLaunch reads it and
 * setVersionFirstLaunch marks it.
 */
package com.tencent.calvaza.config

import android.annotation.SuppressLint
import android.content.Context

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.properties.PropertiesUtil

import d.c.b.a.w

object AppConfig {
    val isBeta: Boolean
    val isLimited: Boolean

    val isAutoTest: Boolean
    val vidsForTest: List<String>

    /**
     * 自动化测试用的刷新tokens
     */
    val refreshTokensForTest: List<String>

    /**
     * 支持扫码登录
     */
    val isQrLogin: Boolean

    val isCovtest: Boolean

    val isAutoCapture: Boolean

    val isCrashInit: Boolean
    /**
     * 是否在wetest平台运行，类似isAutoTest
     */
    val isWeTest: Boolean

    private var majorVersion = -1

    private var minorVersion = -1

    private var fixVersion = -1

    private var appVersionName: String? = null

    /**
     * Computed once. For example, versionName "5.3.1" gives "5.3"; if neither part could be
     * parsed, it gives "-1.-1".
     */
    val majorMinorVersion: String by lazy {
        getMajorVersion().toString() + "." + getMinorVersion()
    }

    val appVersionCode: Int
        get() = 10141488

    /** The call form of [appVersionCode] that Kotlin callers use (Java sees the property's getter). */
    @JvmName("appVersionCodeValue")
    fun getAppVersionCode(): Int = appVersionCode

    init {
        val app = WRApplicationContext.sharedInstance()
        val config = PropertiesUtil.getProperties(app, "app.properties")
        // A missing key gives null and so false; only the exact string "true" counts, so "TRUE" is
        // false.
        isBeta = config["beta"] as String? == "true"
        isLimited = config["limited"] as String? == "true"
        isAutoTest = config["autotest"] as String? == "true"
        isQrLogin = config["qrlogin"] as String? == "true"
        isCovtest = config["covtest"] as String? == "true"
        isAutoCapture = config["capture"] as String? == "true"
        isCrashInit = config["crashInit"] as String? == "true"
        isWeTest = config["wetest"] as String? == "true"
        val vids = config["vids"] as String?
        vidsForTest = if (vids == null || vids.isEmpty()) ArrayList() else w.a(",").b().a().b(vids)
        val refreshTokens = config["refreshTokens"] as String?
        refreshTokensForTest = if (refreshTokens == null || refreshTokens.isEmpty()) ArrayList() else w.a(",").b().a().b(refreshTokens)


    }

    internal fun getMajorVersion(): Int {
        // The result stays -1 if versionName has no parts, and it is then parsed again on each
        // call; a non-numeric part makes parseInt throw NumberFormatException.
        if (majorVersion == -1) {
            // Splits on a literal dot; dropLastWhile removes trailing empty parts, so "5.3." gives
            // ["5", "3"].
            val majorMinorVersionNumbers = getAppVersion().split("\\.".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
            if (majorMinorVersionNumbers.isNotEmpty()) {
                majorVersion = Integer.parseInt(majorMinorVersionNumbers[0])
            }
        }

        return majorVersion
    }

    internal fun getMinorVersion(): Int {
        if (minorVersion == -1) {
            val majorMinorVersionNumbers = getAppVersion().split("\\.".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
            if (majorMinorVersionNumbers.size >= 2) {
                minorVersion = Integer.parseInt(majorMinorVersionNumbers[1])
            }
        }
        return minorVersion
    }

    fun getAppVersion(): String {
        // Cached after the first successful lookup; if the lookup throws, the field stays null, ""
        // is returned and the lookup is retried on the next call.
        if (appVersionName == null) {
            val mAppContext = WRApplicationContext.sharedInstance()
            val pm = mAppContext.packageManager
            try {
                val pi = pm.getPackageInfo(mAppContext.packageName, 0)
                appVersionName = pi.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return appVersionName ?: ""
    }

    /**
     * Unlike the flags, this reads the properties file again on every call.
     */
    fun getBuildVersion(): String {
        val app = WRApplicationContext.sharedInstance()
        val config = PropertiesUtil.getProperties(app, "app.properties")
        return config["numberversion"] as String? ?: ""
    }

    fun getFixVersion(): Int {
        if (fixVersion == -1) {
            val majorMinorVersionNumbers = getAppVersion().split("\\.".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
            // Needs at least three parts; for "5.3" the value stays -1.
            if (majorMinorVersionNumbers.size >= 3) {
                fixVersion = Integer.parseInt(majorMinorVersionNumbers[2])
            }
        }
        return fixVersion
    }

    /**
     * apply() writes the flag in the background; the key includes appVersionCode, so each code
     * value has its own flag.
     */
    @SuppressLint("CommitPrefEdits")
    fun setVersionFirstLaunch() {
        WRApplicationContext.sharedInstance()
                .getSharedPreferences("device", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("launched_$appVersionCode", true)
                .apply()
    }

    fun versionFirstLaunch(): Boolean {
        val sp = WRApplicationContext.sharedInstance()
                .getSharedPreferences("device", Context.MODE_PRIVATE)
        // Returns true until setVersionFirstLaunch has been called for the current appVersionCode.
        return !sp.getBoolean("launched_$appVersionCode", false)
    }
}
