/*
 * Exposes the application context, data directory path and asset-file reading.
 */
package com.tencent.calvaza.modulecontext

import android.content.Context

interface AppDelegate {
    val context: Context

    val applicationDataDir: String

    fun getFromAssets(fileName: String): String
}
