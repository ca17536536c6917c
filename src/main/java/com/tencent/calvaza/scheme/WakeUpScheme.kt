/*
 * Brings another installed app to the front by its package name. The no-account path runs the same
 * launch and returns no intent, and any exception is logged rather than thrown.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent
import android.util.Log
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.util.WRLog

class WakeUpScheme(context: Context, fragment: CalvaZaFragment?, private val packageName: String, type: TransitionType) :
        Scheme(context, fragment, type) {

    internal override fun handleHasAccount() {
        try {
            val pkgManager = mContext.packageManager
            val intent = pkgManager.getLaunchIntentForPackage(this.packageName)
            // A null launch intent, as when the package is missing or has no launcher activity, is
            // skipped silently.
            if (intent != null) {
                // A fresh MAIN/LAUNCHER intent copies only the component. NEW_TASK lets it start
                // from a context that need not be an activity.
                val launcherIntent = Intent()
                launcherIntent.action = Intent.ACTION_MAIN
                launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                launcherIntent.component = intent.component
                mContext.startActivity(launcherIntent)
            }
        } catch (tr: Exception) {
            WRLog.log(Log.ERROR, TAG, "wakeup app failed", tr)
        }

    }

    internal override fun intentWhenNoAccount(): Intent? {
        handleHasAccount()
        return null

    }

    companion object {

        private val TAG = "WakeUpScheme"
    }
}
