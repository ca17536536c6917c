/*
 * Works out which of the app's processes the current one is and caches it in processType.
 * initProcess finds the running process whose pid matches this one and maps its name to a Process
 * constant, falling back to main when nothing matches. getProcessName runs it lazily on first use.
 * The isXxx checks only read the cached value, so they all return false until initProcess has run.
 */
package com.tencent.calvaza.modulecontext

import android.app.ActivityManager
import android.content.Context

object ProcessManager {
    var processType: Process? = null
        internal set

    fun getProcessName(context: Context): String {
        if (processType == null) {
            initProcess(context)
        }
        // Non-null here because initProcess always assigns main before it searches.
        return processType!!.processName
    }

    fun initProcess(context: Context): Process {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = activityManager.runningAppProcesses
        val pid = android.os.Process.myPid()

        // This default stays when the process list is null or lacks this pid.
        processType = Process.main
        if (null != processInfos) {
            val iterator: Iterator<*> = processInfos.iterator()
            while (iterator.hasNext()) {
                val runningAppProcessInfo = iterator.next() as ActivityManager.RunningAppProcessInfo
                if (runningAppProcessInfo.pid == pid) {
                    processType = Process.get(context, runningAppProcessInfo.processName)
                    break
                }
            }
        }

        return processType!!
    }

    fun isMainProcess(): Boolean {
        return processType == Process.main
    }

    fun isPushProcess(): Boolean {
        return processType == Process.pushservice
    }

    fun isPatchProcess(): Boolean {
        return processType == Process.patch
    }

    fun isKoomProcess(): Boolean {
        return processType == Process.heap_analysis
    }

    fun isWebViewProcess(): Boolean {
        return processType == Process.webview
    }

    fun isWidgetProcess(): Boolean {
        return processType == Process.widgetProvider
    }

    enum class Process(var processName: String) {
        main("main"),
        seg("seg"),
        pushservice("pushservice"),
        patch("patch"),
        heap_analysis("heap_analysis"),
        webview("webview"),
        widgetProvider("widgetProvider");

        companion object {
            /**
             * Caches the constant array once, so each lookup scans it without making a fresh copy.
             */
            var values: Array<Process> = values()

            @JvmStatic
            operator fun get(context: Context, process: String): Process {
                val packageName = context.packageName
                return if (packageName == process) {
                    main
                } else {
                    // Enum constant names form the suffix: for package "com.a", the process
                    // "com.a:webview" matches webview.
                    values.firstOrNull { it -> "$packageName:$it" == process }
                        ?: if (ModuleContext.config.DEBUG) {
                            // In debug builds an unregistered process name fails fast instead of
                            // being treated as main.
                            throw RuntimeException("no process info found, please check if new process registered in enum")
                        } else {
                            // Unknown process: reuse main and remember the real name
                            main.also { it -> it.processName = process }
                        }
                }
            }
        }
    }
}
