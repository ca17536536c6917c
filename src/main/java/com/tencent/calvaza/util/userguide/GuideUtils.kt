package com.tencent.calvaza.util.userguide

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.tencent.calvaza.util.WRLog

/**
 * Guides that lead the user out of the app.
 */
object GuideUtils {
    private const val TAG = "GuideUtils"

    /**
     * Opens this app's page in the device's app market (to rate or update it). Does nothing
     * without a context or when no market app is installed.
     */
    @JvmStatic
    fun jumpToMarket(context: Context?) {
        if (context == null) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            WRLog.log(Log.WARN, TAG, "no app market to open", e)
        }
    }
}
