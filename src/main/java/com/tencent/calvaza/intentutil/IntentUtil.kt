/*
 * Helpers that hand files, installer packages, store pages and URLs to other apps through
 * ACTION_VIEW intents. File paths become content URIs from the app's own FileProvider, and the
 * MIME type comes from a suffix lookup in a fixed table. fileThirdOpen passes the URI and type to
 * uriThirdOpen. uriThirdOpen grants read access to every matching activity's package and, when QQ
 * is among them, shows a chooser without QQ. Most launch failures are caught and reported by a
 * toast, a log line or a printed stack trace rather than thrown.
 */
package com.tencent.calvaza.intentutil

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.toastutil.Toasts
import moai.io.Files
import java.io.File
import java.util.Locale

@Suppress("unused")
object IntentUtil {
    /**
     * Tag passed to every ELog call in this object.
     */
    private const val TAG = "IntentUtil"
    /**
     * Compared with each resolved package in uriThirdOpen; a match is granted read access but kept
     * out of the chooser list.
     */
    const val MOBLIE_QQ_PACKAGENAME = "com.tencent.mobileqq"
    /**
     * Pairs of lowercase suffix and MIME type, searched linearly by getMimeType; a few keys start
     * with a dot and only match a suffix passed with that dot.
     */
    private val mimeTable = arrayOf(
            // {后缀名， MIME类型}
            arrayOf("apk", "application/vnd.android.package-archive"),
            arrayOf("3gp", "video/3gpp"), arrayOf("asf", "video/x-ms-asf"),
            arrayOf("avi", "video/x-msvideo"), arrayOf("m4v", "video/x-m4v"),
            arrayOf("mov", "video/quicktime"), arrayOf("m4u", "video/vnd.mpegurl"),
            arrayOf("mp4", "video/mp4"),

            arrayOf("mpe", "video/mpeg"), arrayOf("mpeg", "video/mpeg"),
            arrayOf("mpg", "video/mpeg"), arrayOf("mpg4", "video/mp4"), arrayOf("flv", "video/flv"), arrayOf("wmv", "video/wmv"),
            arrayOf("rmvb", "video/rmvb"), arrayOf("rm", "video/rm"), arrayOf("swf", "video/swf"), arrayOf("mkv", "video/mkv"),
            arrayOf("m3u", "audio/x-mpegurl"),
            arrayOf("m4a", "audio/mp4a-latm"), arrayOf("m4b", "audio/mp4a-latm"),
            arrayOf("m4p", "audio/mp4a-latm"), arrayOf("ogg", "audio/ogg"),
            arrayOf("mp2", "audio/x-mpeg"), arrayOf("mp3", "audio/x-mpeg"),
            arrayOf("wav", "audio/x-wav"), arrayOf("wma", "audio/x-ms-wma"),
            arrayOf("mpga", "audio/mpeg"),
            arrayOf("aiff", "audio/aiff"), arrayOf("bmp", "image/bmp"),
            arrayOf("tiff", "image/tiff"), arrayOf("tif", "image/tif"),
            arrayOf("gif", "image/gif"), arrayOf("jpeg", "image/jpeg"),
            arrayOf("jpg", "image/jpeg"), arrayOf("png", "image/png"), arrayOf("psd", "image/psd"),
            arrayOf("ico", "image/ico"), arrayOf("c", "text/plain"), arrayOf("conf", "text/plain"), arrayOf("cpp", "text/plain"), arrayOf("h", "text/plain"),
            arrayOf("htm", "text/html"),
            arrayOf("html", "text/html"), arrayOf("log", "text/plain"),
            arrayOf("java", "text/plain"), arrayOf("txt", "text/plain"), arrayOf("prop", "text/plain"),
            arrayOf("rc", "text/plain"),
            arrayOf("sh", "text/plain"), arrayOf("xml", "text/plain"), arrayOf("chm", "application/x-chm"), arrayOf("ini", "text/plain"), arrayOf("m", "text/plain"),
            arrayOf("plist", "text/plain"), arrayOf("mpc", "application/vnd.mpohun.certificate"), arrayOf("msg", "application/vnd.ms-outlook"),
            arrayOf("pdf", "application/pdf"),
            arrayOf("pptm", "application/vnd.ms-powerpoint"),
            arrayOf("pps", "application/vnd.ms-powerpoint"), arrayOf("ppt", "application/vnd.ms-powerpoint"), arrayOf("pot", "application/vnd.ms-powerpoint"), arrayOf("potx", "application/vnd.ms-powerpoint"),
            arrayOf("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
            arrayOf("docm", "application/msword"),
            arrayOf("rtf", "application/msword"),
            arrayOf("doc", "application/msword"),
            arrayOf("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
            arrayOf("dotx", "application/msword"),
            arrayOf("xls", "application/vnd.ms-excel"),
            arrayOf("xlt", "application/vnd.ms-excel"),
            arrayOf("xltx", "application/vnd.ms-excel"),
            arrayOf("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"), arrayOf("wps", "application/vnd.ms-works"),
            arrayOf("csv", "application/vnd.ms-works"), arrayOf("xlsm", "application/vnd.ms-excel"),
            arrayOf("gtar", "application/gtar"), arrayOf(".gz", "application/gzip"), arrayOf("jar", "application/java-archive"),
            arrayOf("js", "application/javascript"), arrayOf(".rtf", "application/rtf"),
            arrayOf("tar", "application/tar"), arrayOf(".tgz", "application/tgz"), arrayOf("z", "application/z"),
            arrayOf(".zip", "application/zip"), arrayOf("7z", "application/7z"), arrayOf("bz2", "application/bz2"),
            arrayOf("rar", "application/rar"), arrayOf("eps", "application/postscript"),
            arrayOf("js", "application/x-javascript"),
            arrayOf("flash", "application/fla"), arrayOf("eml", "application/eml"),
            arrayOf("ics", "application/calendar"))

    /**
     * 跳转到允许安装未知应用页面
     *
     * @param context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun startInstallPermissionSettingActivity(context: Context) {
        // Opens the system page where the user allows this app to install unknown packages;
        // installApp calls it only on API 26 and above.
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
        // A non-Activity context can only start an activity with NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Opens an existing file in another app, logging and doing nothing when the file is missing.
     */
    fun fileThirdOpen(context: Context, filepath: String) {
        try {
            val file = File(filepath)
            if (file.exists()) {
                val type = getMimeType(Files.getSuffix(filepath))
                // The authority is the package name plus ".fileprovider", so a provider with
                // exactly that authority must be declared; getUriForFile throws for files outside
                // its configured paths.
                val fileuri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                uriThirdOpen(context, fileuri, type)
                ELog.log(Log.DEBUG, TAG, "openFile succ, path: $filepath" + "type: " + type)
            } else {
                ELog.log(Log.DEBUG, TAG, "openFile fail, filepath: " + filepath)
            }
        } catch (e: Exception) {
            // Also reached when uriThirdOpen throws, for example when no app other than QQ can
            // view the URI.
            Toasts.s("暂无应用打开此文件！")
            ELog.log(Log.DEBUG, TAG, "file third open fail, msg: " + e.message)
        }
    }

    /**
     * Maps a suffix to a MIME type through mimeTable, falling back to a generic application type.
     */
    fun getMimeType(end: String): String {
        // Fallback built from the unlowered input, e.g. "xyz" gives "application/xyz" and "XYZ"
        // gives "application/XYZ"; an empty suffix returns "application/".
        var type: String = "application/" + end.split("\\.").last()
        // Matching uses the lowercased form, so "MP4" still finds "video/mp4".
        val lowerCase = end.lowercase(Locale.getDefault())
        if (lowerCase.isEmpty()) {
            return type
        }
        // The loop never breaks, so the last matching row wins: "js" ends as
        // "application/x-javascript", not "application/javascript".
        for (data in mimeTable) {
            if (lowerCase == data[0]) {
                type = data[1]
            }
        }
        return type
    }

    /**
     * Starts the package installer for an APK file through the FileProvider URI, reporting
     * failures through a toast, a log line and IntentModule.installFailAction.
     */
    fun installApp(context: Context, filepath: String?) {
        try {
            // A null path makes the File constructor throw, which lands in the catch block below.
            val file = File(filepath)
            val intent = Intent(Intent.ACTION_VIEW)
            if (file.exists()) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                // When install permission is missing, the settings page is opened but the method
                // does not wait; it still goes on to launch the installer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!context.packageManager.canRequestPackageInstalls()) {
                        startInstallPermissionSettingActivity(context)
                    }
                }
                // Assignment replaces the earlier flag value, so the intent carries only NEW_TASK;
                // read access comes from the per-package grants that follow.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Every resolved installer package gets read permission on the URI before launch.
                val infoList = context.packageManager.queryIntentActivities(intent, 0)
                for (info in infoList) {
                    val pkn = info.activityInfo.packageName
                    context.grantUriPermission(pkn, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // When nothing resolves, the method only returns, with no log or toast.
                if (context.packageManager.queryIntentActivities(intent, 0).size > 0) {
                    ELog.log(Log.DEBUG, TAG, "installApp startActivity")
                    context.startActivity(intent)
                }
            } else {
                ELog.log(Log.DEBUG, TAG, "installApp file not exist")
            }
        } catch (e: Exception) {
            Toasts.s("暂无应用打开此文件！")
            ELog.log(Log.DEBUG, TAG, "file third open fail, msg: " + e.message)
            // Any Throwable from the callback is swallowed so the failure path cannot throw; a
            // null message is passed as an empty string.
            try {
                IntentModule.installFailAction.invoke(e.message ?: "")
            } catch (ignore: Throwable) {
            }
        }
    }

    /**
     * 启动到应用商店app详情界面
     *
     * @param context
     * @param appName 需包名
     */
    fun intentToMarket(context: Context, appName: String): Boolean {
        // Returns true once the market URI has been started, and false after a toast when
        // startActivity throws, e.g. because no store app handles the market scheme.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appName"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            Toasts.s("请安装应用市场!")
        }
        return false
    }

    /**
     * Views a URI with the given type; see the chooser logic below for how QQ is handled.
     */
    fun uriThirdOpen(context: Context, uri: Uri?, mimeType: String) {
        val intent = Intent()
        ELog.log(Log.DEBUG, TAG, "urlThirdOpen type: $mimeType")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, mimeType)

        // Activities are resolved before the grant flag is added, so the query sees only the
        // action, data and type.
        val info = context.packageManager.queryIntentActivities(intent, 0)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val list = ArrayList<Intent>()
        var isReturnDefault = false //是否有QQ可以打开
        for (resInfo in info) {
            val activityInfo = resInfo.activityInfo
            val packageName = activityInfo.packageName
            val className = activityInfo.name
            // Every resolved package gets read access, QQ included, whether or not it ends up in
            // the chooser.
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (MOBLIE_QQ_PACKAGENAME == packageName) {
                // QQ不放进选择列表
                isReturnDefault = true
                continue
            }

            // An explicit intent pinned to one activity, used as a chooser entry; it shadows the
            // outer intent only inside the loop.
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(uri, mimeType)
            intent.setClassName(packageName, className)
            intent.component = ComponentName(packageName, className)
            intent.setPackage(packageName)
            list.add(intent)

        }
        // The first non-QQ entry becomes the chooser target and the rest become extra initial
        // entries: resolved [QQ, A, B] gives a chooser for A with B added. removeAt throws when
        // the list is empty, which leaves this method.
        val chooserIntent = Intent.createChooser(list.removeAt(0), "选择要使用的应用") ?: return
        chooserIntent.addCategory(Intent.CATEGORY_DEFAULT)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toTypedArray<Parcelable>())
        try {
            // 有QQ时用去掉QQ的选择列表，否则交给系统处理
            context.startActivity(if (isReturnDefault) chooserIntent else intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun urlThirdOpen(context: Context, url: String?) {
        // This intent gets no NEW_TASK flag, unlike the other launchers here; failures inside the
        // try are printed and swallowed.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
