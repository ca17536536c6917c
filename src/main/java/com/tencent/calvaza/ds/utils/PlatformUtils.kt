/*
 * Gathers device, process and timing helpers for the data source layer into one singleton. Device
 * and process values are read once and cached, some through lazy delegates and some through
 * volatile fields. A failed read is either left uncached so the next call retries, or replaced by
 * a fixed fallback. The deviceAspect getter goes through readDeviceAspect, which relies on
 * getInstallTime. processType combines getProcessNameByContext and getProcessType. The waitFor
 * overloads block the calling thread until a coroutine finishes.
 */
package com.tencent.calvaza.ds.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Looper
import android.widget.Toast
import com.tencent.calvaza.ds.application.PlatformApplication
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.io.DirPath
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.platformApplication
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

object PlatformUtils {
    private const val TAG = "PlatformUtils"

    const val PACKAGE_NAME_WECHAT = "com.tencent.mm"
    const val PACKAGE_NAME_CALVAZA = "com.tencent.calvaza"
    /**
     * The executor has one thread, so coroutines dispatched here run one at a time, in the order
     * they are dispatched.
     */
    val dsMainDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor {
        Thread(it).apply {
            name = "MDSMainDispatcher"
        }
    }.asCoroutineDispatcher()

    val cpuCount: Int by lazy { Runtime.getRuntime().availableProcessors() }
    val productManufacturer: String by lazy { Build.MANUFACTURER }

    val productModel: String by lazy { Build.MODEL }
    val deviceFingerPrint: String by lazy { Build.FINGERPRINT }
    val osVersionRelease: String by lazy { Build.VERSION.RELEASE }

    @Volatile
    private var cachedCpuFreq: Int? = null
    @Volatile
    private var cachedDeviceAspect: String?  = null
    /**
     * Only a successful, non-empty read is cached, so after a failure every call reads the file
     * again.
     */
    private fun getCpuFreq(): Int {
        if (cachedCpuFreq != null) {
            return cachedCpuFreq!!
        }
        try {
            val freq = File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq").readText()
                .trim().let {
                    if (it.isNotEmpty()) {
                        // A value that is not an integer throws NumberFormatException, which the
                        // catch below logs.
                        it.toInt()
                    } else {
                        null
                    }
                }

            if (freq != null) {
                cachedCpuFreq = freq
                return freq
            }
        } catch (t: Throwable) {
            logger.warn(TAG, "getCpuFreq", t)
        }
        // This fixed fallback is returned uncached whenever the file is missing, empty or
        // unparsable.
        return 2000 * 708
    }

    private fun readDeviceAspect(): String? {
        // Packages that are not installed or not visible are missing from the returned map, so its
        // size shows how many were found.
        val info = getInstallTime(platformApplication.application(), setOf(PACKAGE_NAME_WECHAT, PACKAGE_NAME_CALVAZA))
        logger.info(TAG, "getDeviceAspect: get install time $info")
        // Both install times are needed. The result looks like "wechatTime;calvazaTime".
        return if (info.size < 2) {
            null
        } else {
            "${info[PACKAGE_NAME_WECHAT]};${info[PACKAGE_NAME_CALVAZA]}"
        }
    }

    fun cpuFreq(): Int {
        return getCpuFreq()
    }

    fun deviceScaleFactor(): Float {
        return Resources.getSystem().displayMetrics.density
    }

    fun getAppPrivateDirPath(dirName: String, childDirName: String? = null): DirPath {
        val tag = "data_source"
        // getDir with mode 0 creates the private data_source directory if needed. The dirName and
        // childDirName subdirectories are only wrapped in a DirPath, not created here.
        val dir = platformApplication.application().getDir(tag, 0).apply { this.mkdirs() }
        val parentFile = File(dir, dirName)
        if (childDirName == null) {
            return DirPath(parentFile)
        }
        return DirPath(File(parentFile, childDirName))
    }

    /**
     * A missing install time is cached as "", so later calls return "" without reading again. Only
     * an exception returns null, and that result is not cached, so the next call retries.
     */
    val deviceAspect: String?
        get() {
            if (cachedDeviceAspect != null) {
                return cachedDeviceAspect
            } else {
                return try {
                    cachedDeviceAspect = readDeviceAspect() ?: ""
                    cachedDeviceAspect
                } catch (t: Throwable) {
                    logger.warn(TAG, "deviceAspect: read failed", t)
                    null
                }
            }
        }

    @SuppressLint("QueryPermissionsNeeded")
    fun getInstallTime(context: Context, packageNames: Set<String>): Map<String, Long> =
        with(context.packageManager) {
            // Each installed package is kept only if its name is in packageNames, and it is mapped
            // to its first install time.
            getInstalledPackages(0).asSequence()
                .filterNotNull()
                .map {
                    val packageName = it.packageName
                    if(packageName != null && packageNames.contains(packageName)) {
                        packageName to it.firstInstallTime
                    } else {
                        null
                    }
                }
                .filterNotNull()
                .toMap()
        }

    fun getProcessNameByContext(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val name = Application.getProcessName()
            if (name != null && name.isNotBlank()) {
                return name
            }
        }

        // This is the fallback before API 28 or when getProcessName is blank. It looks up this pid
        // among the running app processes and returns "" when there is no match.
        val pid: Int = android.os.Process.myPid()
        val activityManager: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcessList: MutableList<ActivityManager.RunningAppProcessInfo?>? =
            activityManager.runningAppProcesses

        return appProcessList?.firstOrNull {
            it?.pid == pid
        }?.processName ?: ""
    }


    fun getProcessType(context: Context, name: String): String {
        val pkgName = context.packageName
        // An empty name comes from a failed lookup in getProcessNameByContext and is treated as
        // the main process. The check below is a plain prefix match. For package
        // "com.tencent.calvaza", "com.tencent.calvaza:push" gives "push" and
        // "com.tencent.calvazaX" gives "X". A name from another package is returned unchanged.
        return if (name == pkgName || name.isEmpty()) {
            "main"
        } else if (name.startsWith(pkgName)) {
            var subfix = name.substring(pkgName.length)
            subfix = if (subfix.first() == ':') {
                subfix.substring(1)
            } else {
                subfix
            }
            subfix
        } else {
            name
        }
    }

    fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    fun freezeSelf(any: Any?) {

    }

    fun checkCoroutineCallerThread() {
    }

    @Volatile
    private var cachedProcessType: String? = null
    /**
     * The first result is cached and returned on every later call, whatever context is passed.
     */
    fun processType(context: PlatformApplication): String {
        if (cachedProcessType != null) {
            return cachedProcessType!!
        } else {
            val realContext = context.application()
            val name = getProcessNameByContext(realContext)
            return getProcessType(realContext, name).also {
                cachedProcessType = it
            }
        }
    }

    fun randomUUID(): String {
        return UUID.randomUUID().toString().lowercase(java.util.Locale.ENGLISH)
    }

    fun systemTime(): Long {
        return System.currentTimeMillis()
    }

    fun systemTimeInSecond(): Long {
        return systemTime() / 1000
    }

    fun toast(text: String) {
        Toast.makeText(platformApplication.application(), text, Toast.LENGTH_SHORT).show()
    }

    @Throws(InterruptedException::class)
    fun waitFor(job: Job, timeMillis: Long? = null) {
        if (!job.isActive) {
            return
        }
        // runBlocking blocks the calling thread until the wait ends.
        runBlocking(dataSourceScope.coroutineContext + catchAllErrorHandle) {
            if (timeMillis != null) {
                try {
                    // When the timeout expires, the exception is caught and logged and waitFor
                    // returns normally. Only the join is cancelled, so the job itself keeps
                    // running.
                    withTimeout(timeMillis) {
                        job.join()
                    }
                } catch (t: Throwable) {
                    logger.warn(TAG, "waitFor:", t)
                }
            } else {
                job.join()
            }
        }
    }

    fun <T> waitFor(job: Deferred<T>): T {
        // There is no timeout here. await blocks until the job completes and rethrows the job's
        // failure or cancellation to the caller.
        return runBlocking {
            job.await()
        }
    }
}
