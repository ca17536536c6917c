/*
 * Finds app stores on the device and opens their pages. Candidate store packages are the union of
 * activities answering ACTION_MAIN with CATEGORY_APP_MARKET and every package listed in
 * MarketOptions.map. PackageManager then turns them into MarketAppInfo entries, and one store is
 * picked with system-installed stores first. The navigation methods build a view URI and start it
 * with ACTION_VIEW and FLAG_ACTIVITY_NEW_TASK, optionally pinned to the store's package. The URI
 * is a generic details link, a product link for MARKET_SAMSUNG packages, or a rating link chosen
 * by store package and installed version. The object holds no mutable state of its own but reads
 * the shared MarketOptions.map on every call.
 */
package com.tencent.calvaza.component.market

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils

object Market {
    private val TAG = "Market"

    private val PKG_MARKET_HEYTAP = "com.heytap.market"
    private const val PKG_MARKET_OPPO = "com.oppo.market"
    private val PKG_MARKET_VIVO = "com.bbk.appstore"

    /**
     * OPPO 应用市场海外版、国内版的最低支持评论版本
     */
    private const val MARKET_MIN_VERSION_OPPO = 84000

    /**
     * vivo 应用商店的最低支持评论版本
     */
    private const val MARKET_MIN_VERSION_VIVO = 5020

    /**
     * OPPO 的应用评级 Scheme
     */
    private const val RANK_SCHEME_PREFIX_OPPO = "oaps://mk/developer/comment?pkg="

    /**
     * vivo 的应用评级 Scheme
     */
    private const val RANK_SCHEME_PREFIX_VIVO = "market://details?id=%s&th_name=need_comment"

    /**
     * 通用应用市场的默认 Scheme
     */
    private const val RANK_SCHEME_PREFIX_DEFAULT = "market://details?id="

    /**
     * 使用指定的应用市场打开目标应用的详情页
     */
    fun gotoMarket(context: Context, targetPackage: String, marketPkg: String): Boolean {
        // Only packages listed under MARKET_SAMSUNG get the product-detail URI; any other package,
        // including one absent from the map, gets the generic details link, and a removed
        // MARKET_SAMSUNG key simply skips the check.
        val marketList = MarketOptions.map[MarketOptions.MARKET_SAMSUNG]
        if (marketList != null) {
            for (market in marketList) {
                if (marketPkg == market) {
                    return goToSamSungMarket(context, targetPackage, marketPkg)
                }
            }
        }
        return openSchemeWithPkg(context, "market://details?id=$targetPackage", marketPkg)
    }

    /**
     * 打开上架的应用市场
     */
    fun gotoPreferredMarket(context: Context, targetPackage: String): Boolean {
        // Returns false without starting anything when no candidate store is installed.
        val pkg = getPreferredMarketAppInfo(context) ?: return false
        return gotoMarket(context, targetPackage, pkg.packageName)
    }

    /**
     * 打开上架的应用市场到当前应用的详情页
     */
    fun gotoPreferredMarketSelfDetail(context: Context): Boolean {
        val pkg = getPreferredMarketAppInfo(context) ?: return false
        return gotoMarketSelfDetail(context, pkg.packageName)
    }

    /**
     * 打开应用市场到当前应用的详情页
     */
    fun gotoMarketSelfDetail(context: Context, marketPkg: String): Boolean {
        val targetPackage = context.packageName
        return gotoMarket(context, targetPackage, marketPkg)
    }

    /**
     * 启动三方应用
     * 1. 如果已经安装，则优先通过 Scheme 启动，scheme 打不开再启动 Activity
     * 2. 如果没有安装，则优先使用已上架市场打开该应用程序的详情页
     */
    fun launch3rdAppOrGoMarket(
        context: Context,
        pkgName: String,
        scheme: String,
        failJumpMarket: (() -> Unit)? = null
    ) {
        // 优先打开已安装三方应用，如果已安装
        if (checkAppInstalled(context, pkgName)) {
            // 使用 Scheme 打开三方页面，如果成功则不再继续
            if (scheme.isNotEmpty() && openScheme(context, scheme)) {
                return
            }
            // 使用启动 Activity 的方式打开页面
            val launchIntent: Intent? = context.packageManager.getLaunchIntentForPackage(
                pkgName
            )
            // A package with no launcher activity gives a null intent and nothing happens;
            // failJumpMarket is not called on this installed-app path.
            if (launchIntent != null) {
                // This start is not wrapped in a try block, so an exception from startActivity
                // reaches the caller.
                context.startActivity(launchIntent)
            }
        } else {
            // 如果三方应用被卸载，则跳转至上架市场详情页
            if (!gotoPreferredMarket(context, pkgName)) {
                // Runs only when the app is absent and either no store is installed or starting
                // the store threw.
                failJumpMarket?.invoke()
            }
        }
    }

    /**
     * 跳转到应用市场的评分页
     */
    fun jumpToRank(context: Context?, marketPkg: String) {
        // A null context ends the call with no fallback.
        if (context == null) {
            return
        }
        val rankScheme = when {
            marketPkg == PKG_MARKET_HEYTAP && getVersionCode(context, PKG_MARKET_HEYTAP) >= MARKET_MIN_VERSION_OPPO -> {
                RANK_SCHEME_PREFIX_OPPO + context.packageName
            }

            marketPkg == PKG_MARKET_OPPO && getVersionCode(context, PKG_MARKET_OPPO) >= MARKET_MIN_VERSION_OPPO -> {
                RANK_SCHEME_PREFIX_OPPO + context.packageName
            }

            marketPkg == PKG_MARKET_VIVO && getVersionCode(context, PKG_MARKET_VIVO) >= MARKET_MIN_VERSION_VIVO -> {
                String.format(RANK_SCHEME_PREFIX_VIVO, context.packageName)
            }

            else -> "${RANK_SCHEME_PREFIX_DEFAULT}${context.packageName}"
        }
        // The result is dropped, so callers cannot tell whether the page opened; even the default
        // link is pinned to marketPkg.
        openSchemeWithPkg(context, rankScheme, marketPkg)
    }

    /**
     * 华为使用应用商店自带的跳转
     */
    private fun rankHuawei(context: Activity) {
        // Needs an Activity because startActivityForResult is only available there; a missing
        // store or any start error is swallowed.
        val intent = Intent("com.huawei.appmarket.intent.action.guidecomment")
        intent.setPackage("com.huawei.appmarket")
        try {
            context.startActivityForResult(intent, 1001)
        } catch (exp: Exception) {
            // do nothing
        }
    }

    /**
     * 使用 Scheme 跳转
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun openScheme(context: Context, scheme: String): Boolean {
        // Unlike openSchemeWithPkg, this checks that some activity resolves the URI and pins no
        // package, so any handler may open it; a parse error or no match gives false.
        try {
            val uri = Uri.parse(scheme)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK lets the start work from a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val resolveInfos: List<ResolveInfo> = context.packageManager.queryIntentActivities(intent, 0)
            if (resolveInfos.isNotEmpty()) {
                context.startActivity(intent)
                return true
            }
        } catch (exp: Exception) {
            // do nothing
        }
        return false
    }

    /**
     * 获取应用的版本号，获取失败时返回 -1
     */
    private fun getVersionCode(context: Context, packageName: String): Long {
        try {
            val packageInfo: PackageInfo? = context.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            if (packageInfo != null) {
                // longVersionCode exists only from API 28; older releases give the int
                // versionCode, widened here.
                return if (Build.VERSION.SDK_INT >= 28) {
                    packageInfo.longVersionCode
                } else {
                    packageInfo.versionCode.toLong()
                }
            }
        } catch (exp: PackageManager.NameNotFoundException) {
            // do nothing
        }
        // -1 is below both minimum versions in this object, so jumpToRank treats an uninstalled
        // store like an outdated one.
        return -1
    }

    /**
     * 检查apk文件路径的合法性
     */
    fun checkApkCanInstall(context: Context, filePath: String): Boolean {
        return try {
            // A file that cannot be parsed as a package, or any Throwable while parsing, gives
            // false.
            context.packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES) != null
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * 检查应用是否已安装
     */
    fun checkAppInstalled(context: Context, pkgName: String): Boolean {
        if (pkgName.isEmpty()) {
            return false
        }
        var flag = false
        var pi: PackageInfo? = null

        try {
            // An absent package makes getPackageInfo throw; the trace is printed, pi stays null
            // and the result is false.
            pi = context.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        if (pi != null) {
            flag = true
        }
        return flag
    }


    /**
     * 获取已安装的应用市场列表
     */
    fun getMarketAppInfoList(context: Context): List<MarketAppInfo> {
        // Candidates that getPackageInfo cannot find are dropped; the rest keep the set's
        // insertion order.
        val apps = getMarketPackageName(context.applicationContext)
        return getFilterInstallMarkets(context.applicationContext, apps.toList())
    }

    /**
     * 获取优先使用的应用市场：优先预装的应用市场，否则取第一个已安装的应用市场
     */
    fun getPreferredMarketAppInfo(context: Context): MarketAppInfo? {
        // Candidate order decides the fallback: discovered stores come first, then
        // MarketOptions.map packages in insertion order.
        val apps = getMarketPackageName(context.applicationContext)
        return getPreferredInstallMarkets(context.applicationContext, apps.toList())
    }

    /**
     * 获取所有应用市场包名
     */
    private fun getMarketPackageName(context: Context): Set<String> {
        // mutableSetOf keeps insertion order and drops duplicates, so a store both discovered and
        // configured keeps its discovered position.
        val marketPkgList = mutableSetOf<String>()
        val pm = context.packageManager
        val filter = Intent().apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_APP_MARKET)
        }
        val infoList = pm.queryIntentActivities(filter, 0)
        populate(infoList, marketPkgList)
        // Configured packages are added whether installed or not; later getPackageInfo calls
        // filter out the absent ones.
        MarketOptions.map.values.forEach {
            marketPkgList.addAll(it)
        }
        return marketPkgList
    }

    /**
     * 获取优先使用的已安装应用市场，预装的应用市场优先
     */
    private fun getPreferredInstallMarkets(context: Context, pkgList: List<String>): MarketAppInfo? {
        if (pkgList.isEmpty()) {
            return null
        }

        // Copied so com.android.vending can be moved without touching the caller's list.
        val truePkgList = pkgList.toMutableList()
        // 谷歌市场放到最后，降低其优先级
        if (truePkgList.contains("com.android.vending")) {
            // Moving it last matters only among system stores. Example: [com.android.vending
            // (system), store A (system)] returns store A, but [store B (non-system),
            // com.android.vending (system)] still returns com.android.vending.
            truePkgList.remove("com.android.vending")
            truePkgList.add("com.android.vending")
        }

        val pm = context.packageManager
        val selectionList = mutableListOf<MarketAppInfo>()
        val size = truePkgList.size
        for (i in 0 until size) {
            try {
                // Any failure, including an uninstalled package, skips the entry through the empty
                // catch.
                val packageInfo = context.packageManager.getPackageInfo(truePkgList[i], 0)
                val appInfo = MarketAppInfo(
                    packageInfo.applicationInfo.loadLabel(pm).toString(),
                    packageInfo.applicationInfo.loadIcon(pm),
                    packageInfo.packageName,
                    packageInfo.versionName
                )
                // 应用市场预装，优先使用预装应用市场
                val flag = packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM
                // The first system-flagged store in list order returns at once; otherwise the
                // first installed non-system store wins, or null if none is installed.
                if (flag != 0) {
                    return appInfo
                } else {
                    selectionList.add(appInfo)
                }
            } catch (ignored: Throwable) {
            }
        }
        return selectionList.firstOrNull()
    }


    /**
     * 获取已安装的应用市场
     */
    private fun getFilterInstallMarkets(context: Context, pkgList: List<String>): List<MarketAppInfo> {
        val selectionList = mutableListOf<MarketAppInfo>()
        // Empty input gives an empty list, never null.
        if (pkgList.isEmpty()) {
            return selectionList
        }

        val pm = context.packageManager
        val size = pkgList.size
        for (i in 0 until size) {
            try {
                val packageInfo = context.packageManager.getPackageInfo(pkgList[i], 0)
                val appInfo = MarketAppInfo(
                    packageInfo.applicationInfo.loadLabel(pm).toString(),
                    packageInfo.applicationInfo.loadIcon(pm),
                    packageInfo.packageName,
                    packageInfo.versionName
                )
                selectionList.add(appInfo)
            } catch (ignored: Throwable) {
            }
        }
        return selectionList
    }

    /**
     * 解析出包名并添加到目标列表
     */
    private fun populate(infoList: List<ResolveInfo>, target: MutableSet<String>) {
        if (infoList.isEmpty()) {
            return
        }

        for (i in infoList.indices) {
            // A ResolveInfo without activityInfo throws here; the empty string it becomes is
            // skipped by the isEmpty check below.
            var pkg: String = try {
                infoList[i].activityInfo.packageName
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            if (!TextUtils.isEmpty(pkg)) {
                target.add(pkg)
            }
        }
    }

    /**
     * 使用包名 和 Scheme 打开应用市场的详情页
     */
    private fun openSchemeWithPkg(context: Context, scheme: String, marketPkg: String): Boolean {
        // There is no resolve check: success only means startActivity did not throw, and an
        // unhandled URI ends up in the catch as false.
        var result = false
        try {
            val uri = Uri.parse(scheme)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // An empty marketPkg leaves the intent unpinned, so any handler of the URI can open
            // it.
            if (!TextUtils.isEmpty(marketPkg)) {
                // 强制使用该应用市场打开
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            result = true
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
        return result
    }

    /**
     * 跳转到三星应用商店的详情页
     */
    private fun goToSamSungMarket(context: Context, targetPackage: String, marketPkg: String): Boolean {
        val scheme = "samsungapps://ProductDetail/$targetPackage"
        return openSchemeWithPkg(context, scheme, marketPkg)
    }

    /**
     * 判断当前手机是否支持 scheme 打开
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun isSchemeCanOpen(context: Context, scheme: String): Boolean {
        // Same resolve check as openScheme but starts nothing; parse or query errors give false.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme))
            val resolveInfos: List<ResolveInfo> = context.packageManager.queryIntentActivities(intent, 0)
            return resolveInfos.isNotEmpty()
        } catch (exp: Exception) {
            // do nothing
        }
        return false
    }

    /**
     * 是否为 OPPO 应用商店
     */
    fun isOppoMarket(marketPkg: String): Boolean {
        // Matches exactly the two packages that jumpToRank sends to RANK_SCHEME_PREFIX_OPPO.
        return marketPkg == PKG_MARKET_HEYTAP || marketPkg == PKG_MARKET_OPPO
    }
}
