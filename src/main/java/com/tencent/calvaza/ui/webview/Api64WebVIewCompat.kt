/*
 * Resets the app's WebView Chromium state: obliterate first clears the Chromium preferences file,
 * then deletes the GPU cache folder inside app_webview under the app's data directory. Any
 * exception from either step is caught and only logged, so callers never see a failure.
 */
package com.tencent.calvaza.ui.webview

import android.content.Context
import android.util.Log
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.util.WRLog
import java.io.File
import moai.io.Files

class Api64WebVIewCompat {


    companion object {
        private val CHROMIUM_PREFS_NAME = "WebViewChromiumPrefs"
        private val APP_WEB_VIEW_DIR_NAME = "app_webview"
        private val GPU_CACHE_DIR_NAME = "GPUCache"

        /**
         * Clears the Chromium WebView preferences and deletes the WebView GPU cache directory.
         */
        fun obliterate(){
            try {
                val application = WRApplicationContext.sharedContext()
                application.getSharedPreferences(
                        CHROMIUM_PREFS_NAME,
                        Context.MODE_PRIVATE
                ).edit().clear().apply()
                // The path is resolved under the app's private data root as app_webview/GPUCache.
                val myWebViewDir = File(
                        application.dataDir,
                        APP_WEB_VIEW_DIR_NAME + File.separator + GPU_CACHE_DIR_NAME
                )
                Files.deleteQuietly(myWebViewDir)

            } catch (e: Exception) {
                // Only the fixed text is logged; the caught exception is not passed on.
                WRLog.log(Log.ERROR, "Api64WebVIewCompat", "webview error crash")
            }
        }


    }
}
