package com.tencent.calvaza.modulecontext

import android.content.Context

/**
 * Host-supplied services, installed through ModuleContext.init before ModuleContext.app is read.
 */
interface AppDelegate {
    fun getContext(): Context

    fun getApplicationDataDir(): String

    fun getFromAssets(fileName: String): String
}
