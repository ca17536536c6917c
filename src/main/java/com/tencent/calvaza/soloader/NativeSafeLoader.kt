/*
 * Recovers from a failed native library load by taking the missing .so out of the installed APK
 * and loading it from a private folder. safeLoadLibrary runs the caller's load. On any Throwable,
 * handle reads the library name from the exception text, and copySo extracts that entry into a
 * folder keyed by version code and process name, using libraryPath and CpuArch to pick the ABI
 * folder. System.load then retries from that copy. The version code and process name are cached in
 * fields after the first lookup, and clearRecoverLib deletes recovery folders whose names lack the
 * current version code.
 */
package com.tencent.calvaza.soloader

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import com.tencent.calvaza.easylog.ELog
import java.io.File
import java.util.jar.JarFile
import java.util.regex.Pattern
import moai.core.utilities.ZipUtil
import moai.io.Files

object NativeSafeLoader {
    val TAG = "NativeSafeLoader"

    /**
     * Name passed to Context.getDir; recovered libraries live under that dir, then a versionCode
     * folder, then a processName folder.
     */
    var RECOVER_PATH_PREFIX = "recover_lib"
    /**
     * Int.MIN_VALUE means not looked up yet.
     */
    private var versionCode = Int.MIN_VALUE
    /**
     * Empty means not resolved yet.
     */
    private var processName = ""

    /**
     * 从异常信息中匹配出so动态库名称
     */
    private fun find(pattern: Pattern, soContentString: String, groupPos: Int): String {
        // Only the first match counts; group 0 is the whole match and group 1 the first capture
        // group.
        val matcher = pattern.matcher(soContentString)
        if (matcher.find()) {
            val group = matcher.toMatchResult().group(groupPos)
            ELog.log(Log.INFO, "NativeSafeLoader", "found so name:${group}")
            return group ?: ""
        }
        return ""
    }

    private fun findLibSoName(content: String): String {
        // 匹配带引号的、lib开头+.so结尾的文件名
        var p = Pattern.compile("\"lib\\w{1,}?\\.so\"")
        // For the text dlopen failed: "libfoo.so" not found, this yields "libfoo.so"; the quotes
        // are stripped next. The \w class excludes '-' and '.', so a name holding them will not
        // match here.
        var soName = find(p, content, 0)
        if(soName.length > 0){
            soName = soName.replace(Regex("\""), "")
            return soName
        }
        // 匹配不带引号的、lib开头+.so结尾的文件名
        p = Pattern.compile("lib\\w.*\\.so")
        // Greedy .* runs to the last .so in the text, so couldn't find libfoo.so gives libfoo.so.
        soName = find(p, content, 0)
        return soName
    }

    private fun findSoNameNoLib(content: String): String {
        // Matches the wording Couldn't load foo from loader ..., and capture group 1 gives foo,
        // which handle turns into libfoo.so.
        val p =
            Pattern.compile("Couldn't load (\\w.*) from loader")
        return find(p, content, 1)
    }

    /**
     * 复制已有安装包中的so库
     */
    private fun copySo(context:Context, path: String, sourceSoName: String?): Boolean {
        if ((sourceSoName != null) && (sourceSoName.startsWith("lib") && sourceSoName.endsWith(".so"))) {}
        ELog.log(Log.INFO, TAG, "try copySo:" + sourceSoName)

        val packageManager = context.packageManager
        var packageInfo: PackageInfo? = null
        try {
            // Needed only for applicationInfo.sourceDir, the installed APK path; if the lookup
            // fails, the method returns false.
            packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            ELog.log(Log.INFO, TAG, "copySo getPackageInfo err:" + e)
        }
        if (packageInfo != null) {
            var ret = false

            // Any earlier copy is deleted first, so the extraction starts from no file.
            val destSoPath = path + File.separator + sourceSoName

            try {
                if (File(destSoPath).exists()) {
                    File(destSoPath).delete()
                }

                val sourceApkPath = packageInfo.applicationInfo.sourceDir
                val sourceSoPath = libraryPath(sourceApkPath, sourceSoName)

                // sourceSoPath already ends in a separator, so the entry is, for example,
                // lib/arm64-v8a/libfoo.so; ZipUtil's result is returned as is.
                ret = ZipUtil.unzip(sourceApkPath, sourceSoPath + sourceSoName, destSoPath)

                return ret
            } catch (e: Throwable) {
                // On any exception the partly written file is removed, so handle's existence check
                // fails instead of loading it.
                if (File(destSoPath).exists()) {
                    File(destSoPath).delete()
                }
                ELog.log(Log.INFO, TAG, "copy so fail:" + e)
            }
        }
        return false
    }

    private fun getMessageFromException(e: Throwable?): String {

        var exceptionMessage = ""

        if (e != null) {
            // Joins the message and the cause's message with a space: A plus cause B gives "A B",
            // no cause gives "A ", and a null message shows as null.
            exceptionMessage += e.message + " "

            var cause = ""
            if (e.cause != null) {
                cause = e.cause!!.message.toString()
            }

            exceptionMessage += cause
        }

        return exceptionMessage
    }

    private fun getProcessName(context: Context): String {

        // Cached after the first call; a failed lookup falls back to main, which is cached as
        // well.
        if (processName.length > 0){
            return processName
        }

        val packageManager = context.packageManager
        try {
            processName = packageManager.getPackageInfo(context.packageName, 0).applicationInfo.processName
        } catch (e: Exception) {
            processName = "main"
        }

        return processName
    }

    private fun getVersionCode(context: Context): Int {

        // A failed lookup returns Int.MAX_VALUE without caching it, so the next call tries again.
        if (versionCode != Int.MIN_VALUE) {
            return versionCode
        }

        val packageManager = context.packageManager
        return try {
            versionCode = packageManager.getPackageInfo(context.packageName, 0).versionCode
            versionCode
        } catch (e: Exception) {
            Int.MAX_VALUE
        }
    }

    /**
     * Returns true when a copied library loaded; false makes safeLoadLibrary rethrow.
     * lastTriedSoName is the library whose retry just failed, and it guards the recursion.
     */
    private fun handle(context:Context, e:Throwable?, lastTriedSoName:String? = null): Boolean {

        val exceptionMessage = getMessageFromException(e)

        ELog.log(Log.INFO, TAG, "safeLoadLibrary fail err:" + exceptionMessage)

        // Quoted or unquoted lib*.so names are tried first; otherwise a bare name from the
        // Couldn't load wording is wrapped, so foo becomes libfoo.so.
        val soNameLib = findLibSoName(exceptionMessage)
        var soName: String? = if (soNameLib.length == 0) {
            val soNameNoLib = findSoNameNoLib(exceptionMessage)
            if (soNameNoLib.length > 0) {
                "lib$soNameNoLib.so"
            } else {
                null
            }
        } else {
            soNameLib
        }

        val nsllPath = nativeSafeLoaderLibPath(context)

        var ret = true

        if ((soName != null) && (soName.isNotEmpty())) {

            // Stops when a retried load fails naming the same library again.
            if (soName == lastTriedSoName) { // 检测是否进入死循环
                return false
            }

            // 从安装包中拷贝so到恢复目录
            ret = copySo(context, nsllPath, soName)
            // Without a copied file there is nothing to retry.
            if (!ret) // 如果拷贝so文件就失败了，直接返回
            {
                return false
            }

            val destSoPath = nsllPath + File.separator + soName
            val destSoPathFile = File(destSoPath)
            if (destSoPathFile.exists()) {
                ELog.log(Log.INFO, TAG, "safeLoadLibrary retry load path:$destSoPath")
                try {
                    // System.load takes an absolute path and skips the usual library search.
                    System.load(destSoPath)
                } catch (e1: Throwable) {
                    // The copy can itself fail on a dependency. That error is handled with soName
                    // as the guard; if the dependency is recovered, the original error is handled
                    // again to retry this library. Its result is ignored, so ret stays true.
                    if (handle(context, e1, soName)) {
                        handle(context, e)
                    } else {
                        // Otherwise the copied file is removed and the dependency's error leaves
                        // handle, and so safeLoadLibrary, as thrown.
                        File(destSoPath).delete()
                        throw e1
                    }
                }
                ELog.log(Log.INFO, TAG, "safeLoadLibrary retry load end")
            } else {
                // copySo reported success but no file exists.
                ret = false
            }
        } else {
            ret = false
        }

        return ret
    }

    private fun libraryPath(apkPath: String, soName: String?): String {
        try {
            // The APK is read as a zip archive, its ABI folders are probed in order of preference,
            // and the first folder that holds the library wins.
            JarFile(apkPath).use { apkFile ->
                val arm64 =
                    "lib" + File.separator + "arm64-v8a" + File.separator
                val armV7a =
                    "lib" + File.separator + "armeabi-v7a" + File.separator
                val armAbi = "lib" + File.separator + "armeabi" + File.separator
                // Every non-arm64 result, including x86 and unknown, searches only the 32-bit arm
                // folders.
                val prioritySoPath = if (CpuArch.getSystemCpuArch() == CpuArch.Arch.arm64_v8a) {
                    arrayOf(arm64, armV7a, armAbi)
                } else {
                    arrayOf(armV7a, armAbi)
                }
                for (s in prioritySoPath) {
                    val soEntry = apkFile.getEntry(s + soName)
                    if (soEntry != null) {
                        ELog.log(Log.INFO, TAG, "libraryPath exist:$s")
                        return s
                    }
                }
            }
        } catch (e: Exception) {
        }
        ELog.log(Log.INFO, TAG, "libraryPath default arch:" + CpuArch.getSystemCpuArch())
        // Reached when no folder holds the entry or the APK cannot be opened; the folder returned
        // here is not checked.
        return if (CpuArch.getSystemCpuArch() == CpuArch.Arch.arm64_v8a) {
            "lib" + File.separator + "arm64-v8a" + File.separator
        } else {
            "lib" + File.separator + "armeabi-v7a" + File.separator
        }
    }

    private fun nativeSafeLoaderLibDir(context:Context): File {
        // Mode 0 is MODE_PRIVATE; the version subfolder keeps copies from different app versions
        // apart.
        val libDir = File(context.getDir(RECOVER_PATH_PREFIX, 0), getVersionCode(context).toString())
        libDir.mkdirs()
        return libDir
    }

    fun nativeSafeLoaderLibPath(context: Context): String {
        // Each process gets its own subfolder, so processes do not write the same file.
        val libDir = File(nativeSafeLoaderLibDir(context), getProcessName(context))
        libDir.mkdirs()
        return libDir.absolutePath
    }

    /**
     * 清理掉不属于当前版本的so恢复目录
     */
    fun clearRecoverLib(context: Context) {
        val dir = context.getDir(RECOVER_PATH_PREFIX, 0)
        val fileArray = dir.listFiles()
        if (fileArray != null) {
            for (f in fileArray) {
                val fileName = f.name
                // The match is by substring, so for version 12 a folder named 112 is also kept.
                if (fileName.contains(getVersionCode(context).toString())) {
                    continue
                }
                Files.deleteQuietly(f)
            }
        }
    }

    fun safeLoadLibrary(context: Context, loadRunnable: Runnable) {
        try {
            loadRunnable.run()
        } catch (exceptionMessage1: Throwable) {
            // Rethrows the original only when recovery failed; handle can also throw a
            // dependency's error itself.
            if (!handle(context, exceptionMessage1)) {
                throw exceptionMessage1
            }
        }
    }

    fun safeLoadLibrary(context: Context, libName: String) {
        // Wraps System.loadLibrary, which takes the short name, for example foo for libfoo.so.
        safeLoadLibrary(
            context
        ) { System.loadLibrary(libName) }
    }
}
