/*
 * Finds app-store apps installed on the device and opens a store page for a given package.
 * Candidate store names come from activities declaring the APP_MARKET category plus every name in
 * MarketOptions.map. These names are matched against the installed-package list to build
 * MarketAppInfo entries. The goto methods then launch a chosen store: names under the "samsung"
 * key get an explicit component intent, and any other name gets a market details URI. Nothing is
 * cached, so each call queries the package manager again.
 */
package com.tencent.calvaza.parseutil

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils

import com.tencent.calvaza.component.market.MarketOptions
import com.tencent.calvaza.easylog.ELog

object Market {

    private val TAG = "Market"

    /**
     * Keeps only the installed packages whose name is a candidate, so the result follows the
     * package manager's order. An empty set returns an empty list without querying.
     */
    private fun getFilterInstallMarkets(ctx: Context, set: Set<String>): List<MarketAppInfo> {
        var packageName: String
        val result = ArrayList<MarketAppInfo>()

        if (set.isEmpty())
            return result

        val packageManager = ctx.packageManager
        val pkgInfoList = packageManager.getInstalledPackages(0)
        for (pkgInfo in pkgInfoList) {
            packageName = ""
            try {
                packageName = pkgInfo.packageName
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (packageName.isBlank())
                continue

            // Set.indexOf is the Iterable extension, a linear scan; a negative index means the
            // package is not a candidate.
            if (set.indexOf(packageName) < 0)
                continue

            result.add(MarketAppInfo(
                    pkgInfo.applicationInfo.loadLabel(packageManager).toString(),
                    pkgInfo.applicationInfo.loadIcon(packageManager),
                    pkgInfo.packageName, pkgInfo.versionName))
        }

        return result
    }

    /**
     * Returns a set, so a store found both by intent query and in MarketOptions.map appears once.
     * Listed names are added even when not installed; the filter methods drop those.
     */
    private fun getMarketPackageName(ctx: Context): Set<String> {
        val result = HashSet<String>()

        val packageManager = ctx.packageManager
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        intent.addCategory("android.intent.category.APP_MARKET")
        val resolveInfoList = packageManager.queryIntentActivities(intent, 0)
        populate(resolveInfoList, result)

        for (items in MarketOptions.map.values) {
            result.addAll(items)
        }
        return result
    }

    /**
     * Example: candidates {A, B}, installed in the order B (user app) then A (system app). B
     * becomes the fallback, then A is returned at once because it has FLAG_SYSTEM. Null is
     * returned when the set is empty or no candidate is installed.
     */
    private fun getPreferredInstallMarkets(context: Context, set: Set<String>): MarketAppInfo? {
        val result: MarketAppInfo? = null
        if (set.isEmpty())
            return result

        var packageName: String
        val packageManager = context.packageManager
        val pkgInfoList = packageManager.getInstalledPackages(0)
        var fallback: MarketAppInfo? = null
        for (pkgInfo in pkgInfoList) {
            packageName = ""
            try {
                packageName = pkgInfo.packageName
            } catch (e: Exception) {
                ELog.log(4, TAG, "getPreferredInstallMarkets failed", e)
            }

            if (packageName.isBlank())
                continue

            if (set.indexOf(packageName) < 0)
                continue

            // A system-installed market wins; otherwise the first matching market is used
            val info = pkgInfo.applicationInfo
            if ((info.flags and ApplicationInfo.FLAG_SYSTEM) != 0) {
                return MarketAppInfo(
                        pkgInfo.applicationInfo.loadLabel(packageManager).toString(),
                        pkgInfo.applicationInfo.loadIcon(packageManager),
                        pkgInfo.packageName, pkgInfo.versionName)
            }

            if (fallback == null) {
                fallback = MarketAppInfo(
                        pkgInfo.applicationInfo.loadLabel(packageManager).toString(),
                        pkgInfo.applicationInfo.loadIcon(packageManager),
                        pkgInfo.packageName, pkgInfo.versionName)
            }
        }

        return fallback
    }

    /**
     * Targets marketPkg/marketCls explicitly with a web detail URI for targetPackage. Returns
     * false only when no such activity exists; other exceptions propagate.
     */
    private fun goToSamSungMarket(context: Context, targetPackage: String, marketPkg: String, marketCls: String): Boolean {
        val uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + targetPackage)
        val intent = Intent()
        intent.setClassName(marketPkg, marketCls)
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            return true
        } catch (e: ActivityNotFoundException) {
            ELog.log(4, TAG, "goToSamSungMarket failed", e)
        }

        return false
    }

    /**
     * Entries whose package name cannot be read or is empty are skipped, and duplicates collapse
     * in the set.
     */
    private fun populate(list: List<ResolveInfo>, markets: MutableSet<String>) {
        if (list.isEmpty())
            return

        val marketSize = list.size
        var packageName: String
        for (i in 0..marketSize - 1) {
            packageName = ""
            try {
                packageName = list[i].activityInfo.packageName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (!TextUtils.isEmpty(packageName))
                markets.add(packageName)
        }
    }


    /**
     * getPackageInfo throws when the package is absent, and the catch turns that into false. An
     * empty name returns false without querying.
     */
    fun checkAppInstalled(context: Context, pkgName: String): Boolean {
        if (pkgName.length == 0)
            return false

        var info: PackageInfo? = null
        try {
            info = context.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: Throwable) {
            ELog.log(4, TAG, "checkAppInstalled failed", e)
        }

        return info != null
    }


    fun getMarketAppInfoList(context: Context): List<MarketAppInfo> {
        val packageNames = getMarketPackageName(context.applicationContext)
        return getFilterInstallMarkets(context.applicationContext, packageNames)
    }


    fun getPreferredMarketAppInfo(context: Context): MarketAppInfo? {
        val packageNames = getMarketPackageName(context.applicationContext)
        return getPreferredInstallMarkets(context.applicationContext, packageNames)
    }


    /**
     * Returns true once startActivity returns and false when it throws, so true means an activity
     * was started, not that the page loaded.
     */
    fun gotoMarket(context: Context, targetPackage: String, marketPkg: String): Boolean {
        var isSamsung = false
        // A missing "samsung" key yields an empty array, so no package is treated as a Samsung
        // store.
        for (marketsInPackage in MarketOptions.map["samsung"] ?: emptyArray()) {
            if (marketPkg == marketsInPackage) {
                isSamsung = true
                break
            }
        }

        if (isSamsung) {
            return goToSamSungMarket(context, targetPackage, marketPkg, marketPkg)
        } else {
            var result = false
            try {
                val uri = Uri.parse("market://details?id=$targetPackage")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // With an empty marketPkg the intent stays implicit, and the system picks any app
                // that handles the market URI.
                if (!TextUtils.isEmpty(marketPkg)) {
                    intent.setPackage(marketPkg)
                }
                // NEW_TASK lets the intent start from a non-Activity context such as the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                result = true
            } catch (e: Exception) {
                ELog.log(4, TAG, "gotoMark failed", e)
            }

            return result
        }
    }

    fun gotoMarketSelfDetail(context: Context, marketPkg: String): Boolean {
        return gotoMarket(context, context.packageName, marketPkg)
    }

    fun gotoPreferredMarket(context: Context, targetPackage: String): Boolean {
        val preferredMarketAppInfo = getPreferredMarketAppInfo(context)
        if (preferredMarketAppInfo != null) {
            return gotoMarket(context, targetPackage, preferredMarketAppInfo.packageName)
        }
        return false
    }

    fun gotoPreferredMarketSelfDetail(context: Context): Boolean {
        val preferredMarketAppInfo = getPreferredMarketAppInfo(context)
        if (preferredMarketAppInfo != null) {
            return gotoMarketSelfDetail(context, preferredMarketAppInfo.packageName)
        }
        return false
    }

    /**
     * If pkgName is installed, opens scheme as a view URI when one is given, or else the app's
     * launcher intent. Otherwise it opens pkgName's page in the preferred store.
     */
    fun launch3rdAppOrGoMarket(context: Context, pkgName: String, scheme: String) {
        if (checkAppInstalled(context, pkgName)) {
            if (scheme.length > 0) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, and then nothing starts.
                val intent = context.packageManager.getLaunchIntentForPackage(pkgName)
                if (intent != null)
                    context.startActivity(intent)
            }
        } else {
            gotoPreferredMarket(context, pkgName)
        }
    }
}
