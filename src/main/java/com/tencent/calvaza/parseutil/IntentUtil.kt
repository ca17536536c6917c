/*
 * Opens local files, URLs, custom schemes and app-store pages through Android intents, installs
 * APK files and shares files with other apps. Local files become content URIs under the app's
 * FileProvider authority and get a MIME type from the extension table in getMimeType. They are
 * then handed to uriThirdOpen, which grants read access to each matching activity and may launch
 * through a chooser that leaves out mobile QQ. Most entry points catch exceptions and end in a log
 * line or a toast instead of throwing, so only intentToMarket gives its caller a result. The
 * object keeps no mutable state; each call builds fresh intents.
 */
package com.tencent.calvaza.parseutil

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import com.tencent.calvaza.easylog.ELog
import java.io.File
import java.util.Locale
import moai.io.Files

object IntentUtil {
    private val TAG = "IntentUtil"

    /**
     * Compared in uriThirdOpen; activities from this package are left out of the chooser list
     * built there.
     */
    const val MOBLIE_QQ_PACKAGENAME = "com.tencent.mobileqq"
    /**
     * Package that jumpToRank launches first when it can handle the rating page.
     */
    private const val YING_YONG_BAO = "com.tencent.android.qqdownloader"

    /**
     * Opens the system screen where the user lets this app install unknown apps; NEW_TASK allows
     * starting it from a non-Activity context, and the API 26 guard matches the level where this
     * settings action exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun startInstallPermissionSettingActivity(context: Context) {
        val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * An existing file is typed from its extension and opened through uriThirdOpen. Otherwise href
     * is treated as a URI, for example a web address, and typed by MimeTypeMap, which may give a
     * null type. Any exception, including no activity found, ends in the toast and a debug log.
     */
    @JvmStatic
    fun fileThirdOpen(context: Context, href: String) {
        try {
            val file = File(href);
            if (file.exists()) {
                val suffix = Files.getSuffix(href)
                val type = getMimeType(suffix)
                // getUriForFile throws when this authority has no configured path covering the
                // file's location, and that exception lands in the catch below.
                val uri = FileProvider.getUriForFile(context, "com.tencent.calvaza.fileprovider", file)

                uriThirdOpen(context, uri, type)
                ELog.log(Log.DEBUG, TAG, "openFile succ, path: ${href}type: $type")
            } else {
                ELog.log(Log.DEBUG, TAG, "openFile fail, filepath: $href")
                val singleton = MimeTypeMap.getSingleton()
                val name = MimeTypeMap.getFileExtensionFromUrl(href)
                val mimeType = singleton.getMimeTypeFromExtension(name)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(href), mimeType)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            ELog.toast("暂无应用打开此文件！", Toast.LENGTH_SHORT)
            ELog.log(Log.DEBUG, TAG, "file third open fail, msg: ${e.message}")
        }
    }

    /**
     * Rows of {extension, MIME type}, scanned linearly by getMimeType; a row matches only when the
     * lowercased suffix equals its first element exactly.
     */
    private val mimeTable = arrayOf(
            //{后缀名，MIME类型}
            arrayOf("apk", "application/vnd.android.package-archive"),//安卓安装包

            arrayOf("3gp", "video/3gpp"),
            arrayOf("asf", "video/x-ms-asf"),
            arrayOf("avi", "video/x-msvideo"),
            arrayOf("m4v", "video/x-m4v"),
            arrayOf("mov", "video/quicktime"),
            arrayOf("m4u", "video/vnd.mpegurl"),
            arrayOf("mp4", "video/mp4"),
            arrayOf("mpe", "video/mpeg"),
            arrayOf("mpeg", "video/mpeg"),
            arrayOf("mpg", "video/mpeg"),
            arrayOf("mpg4", "video/mp4"),
            arrayOf("flv", "video/flv"),
            arrayOf("wmv", "video/wmv"),
            arrayOf("rmvb", "video/rmvb"),
            arrayOf("rm", "video/rm"),
            arrayOf("swf", "video/swf"),
            arrayOf("mkv", "video/mkv"),

            arrayOf("m3u", "audio/x-mpegurl"),
            arrayOf("m4a", "audio/mp4a-latm"),
            arrayOf("m4b", "audio/mp4a-latm"),
            arrayOf("m4p", "audio/mp4a-latm"),
            arrayOf("ogg", "audio/ogg"),
            arrayOf("mp2", "audio/x-mpeg"),
            arrayOf("mp3", "audio/x-mpeg"),
            arrayOf("wav", "audio/x-wav"),
            arrayOf("wma", "audio/x-ms-wma"),
            arrayOf("mpga", "audio/mpeg"),
            arrayOf("aiff", "audio/aiff"),

            arrayOf("bmp", "image/bmp"),
            arrayOf("tiff", "image/tiff"),
            arrayOf("tif", "image/tif"),
            arrayOf("gif", "image/gif"),
            arrayOf("jpeg", "image/jpeg"),
            arrayOf("jpg", "image/jpeg"),
            arrayOf("png", "image/png"),
            arrayOf("psd", "image/psd"),
            arrayOf("ico", "image/ico"),

            arrayOf("c", "text/plain"),
            arrayOf("conf", "text/plain"),
            arrayOf("cpp", "text/plain"),
            arrayOf("h", "text/plain"),
            arrayOf("htm", "text/html"),
            arrayOf("html", "text/html"),
            arrayOf("log", "text/plain"),
            arrayOf("java", "text/plain"),
            arrayOf("txt", "text/plain"),
            arrayOf("prop", "text/plain"),
            arrayOf("rc", "text/plain"),
            arrayOf("sh", "text/plain"),
            arrayOf("xml", "text/plain"),
            arrayOf("chm", "application/x-chm"),
            arrayOf("ini", "text/plain"),
            arrayOf("m", "text/plain"),
            arrayOf("plist", "text/plain"),

            arrayOf("mpc", "application/vnd.mpohun.certificate"),//证书

            arrayOf("msg", "application/vnd.ms-outlook"),
            arrayOf("pdf", "application/pdf"),
            arrayOf("pptm", "application/vnd.ms-powerpoint"),
            arrayOf("pps", "application/vnd.ms-powerpoint"),
            arrayOf("ppt", "application/vnd.ms-powerpoint"),
            arrayOf("pot", "application/vnd.ms-powerpoint"),
            arrayOf("potx", "application/vnd.ms-powerpoint"),
            arrayOf("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
            arrayOf("docm", "application/msword"),
            arrayOf("rtf", "application/msword"),
            arrayOf("doc", "application/msword"),
            arrayOf("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
            arrayOf("dotx", "application/msword"),
            arrayOf("xls", "application/vnd.ms-excel"),
            arrayOf("xlt", "application/vnd.ms-excel"),
            arrayOf("xltx", "application/vnd.ms-excel"),
            arrayOf("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
            arrayOf("wps", "application/vnd.ms-works"),
            arrayOf("csv", "application/vnd.ms-works"),
            arrayOf("xlsm", "application/vnd.ms-excel"),

            arrayOf("gtar", "application/gtar"),
            arrayOf(".gz", "application/gzip"),
            arrayOf("jar", "application/java-archive"),
            arrayOf("js", "application/javascript"),
            arrayOf(".rtf", "application/rtf"),
            arrayOf("tar", "application/tar"),
            arrayOf(".tgz", "application/tgz"),
            arrayOf("z", "application/z"),
            arrayOf(".zip", "application/zip"),

            arrayOf("7z", "application/7z"),
            arrayOf("bz2", "application/bz2"),
            arrayOf("rar", "application/rar"),
            arrayOf("eps", "application/postscript"),
            arrayOf("js", "application/x-javascript"),
            arrayOf("flash", "application/fla"),
            arrayOf("eml", "application/eml"),
            arrayOf("ics", "application/calendar")
    )

    /**
     * Starts from the fallback "application/" plus the last split piece, then replaces it with a
     * table hit. Example: "PNG" gives fallback "application/PNG", lowercases to "png" and returns
     * "image/png"; "xyz" returns "application/xyz"; an empty string returns "application/" before
     * the table is scanned.
     */
    fun getMimeType(end: String): String {
        var type = ""
        var limitSize = end.split("\\.").toTypedArray().size

        if (limitSize > 0) {
            type = "application/" + end.split("\\.").toTypedArray()[limitSize - 1]
        }
        // Lowercasing before the comparison lets upper-case suffixes match the lowercase table
        // keys.
        var fileEnd = end.lowercase(Locale.getDefault())
        if (fileEnd.isEmpty()) {
            return type
        }
        // The loop does not stop at the first hit, so the last matching row wins; "js" therefore
        // yields "application/x-javascript".
        for (i in mimeTable) {
            if (fileEnd == i[0]) {
                type = i[1]
            }
        }

        return type
    }

    /**
     * Does nothing when the file is missing. A null path makes the File constructor throw
     * NullPointerException, which is caught and shown as the toast.
     */
    @JvmStatic
    fun installApp(context: Context, filepath: String?) {
        try {
            var file = File(filepath)
            val intent = Intent(Intent.ACTION_VIEW)
            if (file.exists()) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                //兼容7.0
                var uri = FileProvider.getUriForFile(context, "com.tencent.calvaza.fileprovider", file)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")

                // On API 26+ without install permission, the settings screen is started and then
                // the installer intent is started straight after, so both launches happen in that
                // order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val hasInstallPermission = context.getPackageManager().canRequestPackageInstalls()
                    if (!hasInstallPermission) {
                        IntentUtil.startInstallPermissionSettingActivity(context)
                    }
                }
                // NEW_TASK is added because the context need not be an Activity; the read grant
                // lets the installer open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            ELog.toast("暂无应用打开此文件！", Toast.LENGTH_SHORT)
            ELog.log(Log.DEBUG, TAG, "file third open fail, msg: ${e.message}")
        }
    }



    /**
     * Returns true only when startActivity does not throw; false covers the case where no market
     * app handles the URI (ActivityNotFoundException).
     */
    @JvmStatic
    fun intentToMarket(context: Context, appName: String): Boolean {
        return try {
            val uri = Uri.parse("market://details?id=$appName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            ELog.log(Log.ERROR, TAG, "to Market failed")
            false
        }

    }

    /**
     * 跳转去评级，如果有应用宝的本地应用优先调起，否则调用其他系统应用市场评级
     *
     * @param context
     */
    fun jumpToRank(context: Context?, onJumpYYB: (String) -> Unit, onJumpDefault: (String) -> Unit) {
        // A null context returns without calling either callback.
        if (null == context) return

        val uri = "market://details?id=" + context.getPackageName()
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(uri))
        // Lists the activities that can show the market page for this app's own package; an empty
        // list ends silently.
        val infoList = context.getPackageManager().queryIntentActivities(intent, 0x10000)
        if (infoList.isNullOrEmpty()) return

        val size = infoList.size
        var defaultApp: String? = null
        // A Yingyongbao handler is launched directly by component; success fires onJumpYYB and
        // returns, a failed launch is ignored and the scan continues. defaultApp records the
        // package at index 0 only when that handler is not Yingyongbao: for [A, Yingyongbao] with
        // Yingyongbao failing, defaultApp is A.
        for (i in 0 until size) {
            val pkgName = infoList[i].activityInfo.packageName
            if (YING_YONG_BAO == pkgName) {
                val componentName = ComponentName(pkgName, infoList[i].activityInfo.name)
                val yybIntent = Intent(Intent.ACTION_VIEW)
                yybIntent.setData(Uri.parse(uri))
                yybIntent.setComponent(componentName)
                try {
                    context.startActivity(yybIntent)
                    onJumpYYB(YING_YONG_BAO)
                    return
                } catch (e: Exception) {
                }
            } else if (0 == i) {
                defaultApp = pkgName
            }
        }

        // The callback runs before the launch below is tried, whether or not that launch succeeds.
        defaultApp?.let {
            onJumpDefault(it)
        }

        // The unpinned intent lets the system pick or prompt; if nothing resolves, a web page is
        // opened in a browser instead.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://calvaza.example")))
        }
    }


    fun runScheme(context: Context, scheme: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme))
            // Querying first means an unresolvable scheme is only logged at info level instead of
            // throwing ActivityNotFoundException.
            val infoList = context.packageManager.queryIntentActivities(intent, 0)
            if (infoList.size > 0) {
                // Starting an activity from a non-Activity context needs NEW_TASK.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } else {
                ELog.log(Log.INFO, TAG, "no app can resolve the scheme ${"$"}scheme")
            }
        } catch (e: Exception) {
            ELog.log(Log.ERROR, TAG, "run scheme failed ${"$"}scheme", e)
        }

    }

    /**
     * Not wrapped in try/catch, so a getUriForFile failure or a launch error reaches the caller.
     */
    fun shareFile(context: Context, file: File) {
        val uri = FileProvider.getUriForFile(context, "com.tencent.calvaza.fileprovider", file)
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        share.addCategory(Intent.CATEGORY_DEFAULT)
        share.putExtra(Intent.EXTRA_STREAM, uri)
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // The type comes from the provider; a null or empty result falls back to
        // "application/zip".
        var type: String? = context.contentResolver.getType(uri)

        if (type == null || type.isEmpty()) {
            type = "application/zip"
        }
        share.type = type
        share.setDataAndType(uri, type)

        // Besides the intent flags, read access is granted explicitly to every package that can
        // receive this share.
        val resInfoList = context.packageManager.queryIntentActivities(share, 0)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // The second query guards the launch, so nothing starts when no receiver exists.
        val resInfoList1 = context.packageManager.queryIntentActivities(share, 0)

        if (resInfoList1.size > 0) {
            context.startActivity(share)
        }
    }

    /**
     * Opens a content URI for viewing. When mobile QQ is among the handlers, a chooser listing
     * only the other handlers is shown; otherwise the plain implicit intent is launched and the
     * system resolves it.
     */
    fun uriThirdOpen(context: Context, uri: Uri?, mimeType: String) {
        ELog.log(Log.DEBUG, TAG, "urlThirdOpen type: $mimeType")
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, mimeType)

        // The activity query runs before the read flag is added to the intent.
        val resInfoList = context.packageManager.queryIntentActivities(intent, 0)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)


        // Set to true when the QQ package is among the handlers; its entry is skipped and no
        // targeted intent is built for it.
        var noQQ = false
        val targetedShareIntents = ArrayList<Intent>()
        for (resolveInfo in resInfoList) {
            val activityInfo = resolveInfo.activityInfo
            val packageName = activityInfo.packageName
            val className = activityInfo.name
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (MOBLIE_QQ_PACKAGENAME == packageName) {
                noQQ = true
                continue
            }
            val targetedShareIntent = Intent()
            targetedShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            targetedShareIntent.action = Intent.ACTION_VIEW
            targetedShareIntent.setDataAndType(uri, mimeType)
            targetedShareIntent.setClassName(packageName, className)
            targetedShareIntent.component = ComponentName(packageName, className)
            targetedShareIntent.setPackage(packageName)
            targetedShareIntents.add(targetedShareIntent)
        }
        // The first targeted intent becomes the chooser's main entry and the rest are passed as
        // EXTRA_INITIAL_INTENTS; a null chooser returns without launching.
        val chooserIntent = Intent.createChooser(targetedShareIntents.removeAt(0), "选择要使用的应用") ?: return
        chooserIntent.addCategory(Intent.CATEGORY_DEFAULT)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toTypedArray<Parcelable>())

        var launchIntent = intent
        if (noQQ) {
            launchIntent = chooserIntent
        }

        // Launch failures are only printed, not reported to the caller.
        try {
            context.startActivity(launchIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Parses url and launches a plain VIEW intent with no NEW_TASK flag; failures are only
     * printed.
     */
    fun urlThirdOpen(context: Context, url: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
