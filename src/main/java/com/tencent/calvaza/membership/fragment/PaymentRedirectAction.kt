/*
 * Looks at the top activity of the app's most recent task. If its class name marks the payment
 * proxy screen, it sends a synchronous back key press to leave it. The Boolean argument is
 * ignored, and any failure is only logged.
 */
package com.tencent.calvaza.membership.fragment

import android.app.ActivityManager
import android.app.Instrumentation
import android.content.Context
import android.util.Log
import android.view.KeyEvent
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.util.WRLog
import rx.functions.Action1

internal object PaymentRedirectAction : Action1<Boolean> {
    override fun call(b: Boolean) {
        try {
            val am = WRApplicationContext.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only the first entry is read, and an empty list throws on ees[0], which the catch
            // below turns into an error log.
            val ees = am.getRunningTasks(2)
            if (ees != null && ees[0] != null && ees[0].topActivity != null) {
                val cn = ees[0].topActivity
                val name = cn!!.getClassName()
                if (name.contains("APMidasPayProxyActivity")) {
                    // sendKeyDownUpSync blocks until the down and up key events have been
                    // delivered.
                    Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK)
                }
            }
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, MemberCardFragment.TAG, "Error onStart: $e")
        }
    }
}
